package com.drabevan.android.helpers;

import android.widget.ImageView;

// Holds the image view of a list cell so adapters need not look it up again.
class ViewHolder { 
    public ImageView image; 
}
