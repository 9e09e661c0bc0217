/*
 * Shows one tutorial page: a background drawable and a text drawable, both looked up by name, plus
 * a string resource drawn in a bold font. The four settings come from the arguments bundle in
 * onCreate. onSaveInstanceState writes them under different keys, and onCreateView prefers those
 * saved copies when present. Only the page flagged as last shows an arrow that leads on to the
 * city list.
 */
package com.drabevan.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TutorialFragment extends Fragment {

	private String mTutorialImg;
	private String mTutorialTxtImg;
	private int mTutorialTxt;
	private boolean isLast;
	
	/**
	 * Keeps this fragment object across configuration changes, so the fields read in onCreate
	 * survive with it.
	 */
	public TutorialFragment() {
		setRetainInstance(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The argument keys differ from the saved-state keys, so a caller building the bundle must
		// use these exact names, and tutorialTxt must hold a string resource id.
		mTutorialImg = getArguments().getString("tutorialImg");
    	mTutorialTxtImg = getArguments().getString("tutorialTxtImg");
    	mTutorialTxt = getArguments().getInt("tutorialTxt");
    	isLast = getArguments().getBoolean("isLast");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Saved state wins over the arguments; it holds the values written in onSaveInstanceState
		// under their "m"-prefixed keys.
		if (savedInstanceState != null) {
			mTutorialImg = savedInstanceState.getString("mTutorialImg");
	    	mTutorialTxtImg = savedInstanceState.getString("mTutorialTxtImg");
	    	mTutorialTxt = savedInstanceState.getInt("mTutorialTxt");
	    	isLast = savedInstanceState.getBoolean("isLast");
		}
		
    	RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.tutorial_view,
    			container, false);
    	
    	ImageView bgImg = (ImageView)view.findViewById(R.id.tutorialImg);

    	// Resolves a drawable id from its name at run time; a name with no matching drawable gives
    	// an id of 0.
    	int imageResource = getResources().getIdentifier("@drawable/"+mTutorialImg, null, LALApplication.PACKAGE_NAME);
        bgImg.setImageResource(imageResource);
        
        ImageView txtImg = (ImageView)view.findViewById(R.id.tutorialTxtImg);
        int imageRes = getResources().getIdentifier("@drawable/"+mTutorialTxtImg, null, LALApplication.PACKAGE_NAME);
        txtImg.setImageResource(imageRes);

        TextView tutTxt = (TextView)view.findViewById(R.id.tutorialTxt);
        tutTxt.setText(mTutorialTxt);
        Typeface tf = Typeface.createFromAsset(LALApplication.getContext().getAssets(), "fonts/helvetica-neue-bold.otf");
        tutTxt.setTypeface(tf);
        
        // The arrow is made visible and given its click handler only here, on the last page.
        if (isLast) {
        	ImageButton arrow = (ImageButton)view.findViewById(R.id.tutorialArrow);
        	arrow.setVisibility(View.VISIBLE);
        	arrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LALApplication.getInstance().toCityList(getActivity());
				}
        	});
        }
        
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mTutorialImg", mTutorialImg);
		outState.putString("mTutorialTxtImg", mTutorialTxtImg);
		outState.putInt("mTutorialTxt", mTutorialTxt);
		outState.putBoolean("isLast", isLast);
	}
}
