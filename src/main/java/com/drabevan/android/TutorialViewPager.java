/*
 * A ViewPager that hands finger drags to the paging logic only while the finger moves left, toward
 * smaller x. Down and up events always reach the pager, and each move event is compared with the
 * previous x to decide whether it is forwarded.
 */
package com.drabevan.android;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class TutorialViewPager extends ViewPager {

	private final String TAG = TutorialViewPager.class.getSimpleName();
	float lastX = 0;
	boolean lockScroll = false;
	
	public TutorialViewPager(Context context) {
		super(context);
	}

	public TutorialViewPager(Context context, AttributeSet args) {
		super(context, args);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "onTouchEvent: "+event.getAction());
		
		boolean ret = false;
		
		try {
			switch (event.getAction()) {
			// Down and up go to the pager here. lockScroll is set first, so the later check does
			// not hand them over a second time.
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
					lastX = event.getX();
					lockScroll = true;
					
					ret =  super.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// A smaller x than last time means the finger moves left, and only then is the
				// move forwarded. Example: with lastX 300, x 280 unlocks and x 320 locks.
				if (lastX > event.getX()) {
					lockScroll = false;
				} else {
					lockScroll = true;
				}
				break;
			default:
				break;
			}
			
			lastX = event.getX();
			
			if(!lockScroll) {
				ret = super.onTouchEvent(event);
			}
		} catch(Exception e) {
			Log.d(TAG, "asd?: "+event.getAction());
			ret =  super.onTouchEvent(event);
		}
		
		return ret;
	}
}
