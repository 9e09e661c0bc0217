package com.drabevan.android;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class MapOverlayLayout extends LinearLayout {



	// *** ATTRIBUTES ***
	
	String TAG = "MapOverlayLayout";
	
	public GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	
	
	
	// *** CONSTRUCTORS ***
	
	public MapOverlayLayout(Context context) {
		
		super(context);

	}
	
	public MapOverlayLayout(Context context, AttributeSet attrs) {
        
		super(context, attrs);
		
	}
	
	public void disableTouch(boolean disable) {
			
	}
	
	/**
	 * Returning true claims every event that reaches this layout, so this view keeps receiving the
	 * rest of the gesture and the event is not passed up to the parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		Log.d(TAG , "onTouchEvent");
	    return true;
		
	}
	
	/**
	 * When a gestureDetector is set and reports the event handled, the event stops here and no
	 * child view gets it. Otherwise normal dispatch to the children runs.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		Log.d(TAG , "dispatchTouchEvent");
		if (gestureDetector != null) {
			Log.d(TAG , "gestureDetector!");
	        // Pass the touch event to the gesture detector.
	        // If the detector handles the touch event...
	        if (gestureDetector.onTouchEvent(ev)) {
	        	// Reject the event for the Map.
	    		Log.d(TAG , "dispatchTouchEvent success!");
	        	return true;
	        }
		}
		Log.d(TAG , "dispatchTouchEvent fail :(");

        // Otherwise pass the touch event to the superclass.
        return super.dispatchTouchEvent(ev);
	}
	
}
