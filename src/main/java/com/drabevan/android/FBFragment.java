/*
 * Shows one page with a text, a button and an optional second text, taken as string resource ids
 * from the arguments "FbText", "FbBtn", "FbTextAlt" and "isLast". onCreate reads the arguments,
 * onSaveInstanceState writes the same values under its own keys, and onCreateView uses the saved
 * values when a saved state is present. The last page gets a different button background.
 */
package com.drabevan.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FBFragment extends Fragment {

    /**
     * String resource ids, not text. A value of 0 in mFbTextAlt means there is no second text.
     */
    private int     mFbText;
    private int     mFbBtn;
    private int     mFbTextAlt;
    private boolean isLast;

    public FBFragment() {
        // The instance is retained across configuration changes, so the fields survive with it.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is added, since a null Bundle here throws.
        Bundle args = getArguments();
        mFbText = args.getInt("FbText");
        mFbBtn = args.getInt("FbBtn");
        mFbTextAlt = args.getInt("FbTextAlt", 0);
        isLast = args.getBoolean("isLast");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved state uses keys prefixed with m for the ids, which differ from the argument
        // keys.
        if (savedInstanceState != null) {
            mFbText = savedInstanceState.getInt("mFbText");
            mFbBtn = savedInstanceState.getInt("mFbBtn");
            mFbTextAlt = savedInstanceState.getInt("mFbTextAlt", 0);
            isLast = savedInstanceState.getBoolean("isLast");
        }

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fb_fragment, container, false);

        TextView fbText = (TextView) view.findViewById(R.id.fbText);
        fbText.setText(mFbText);
        Button fbBtn = (Button) view.findViewById(R.id.fbBtn);
        fbBtn.setText(mFbBtn);

        // The second text is shown only for a nonzero id. Otherwise it keeps the visibility set in
        // the layout.
        if (mFbTextAlt != 0) {
            TextView fbTextAlt = (TextView) view.findViewById(R.id.fbTextAlt);
            fbTextAlt.setText(mFbTextAlt);
            fbTextAlt.setVisibility(View.VISIBLE);
        }

        if (isLast) {
            fbBtn.setBackgroundResource(R.drawable.green_button_wide_2x);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mFbText", mFbText);
        outState.putInt("mFbBtn", mFbBtn);
        outState.putInt("mFbTextAlt", mFbTextAlt);
        outState.putBoolean("isLast", isLast);
    }

}
