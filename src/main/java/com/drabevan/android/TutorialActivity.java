/*
 * Runs a four-page swipeable tutorial. The adapter builds one TutorialFragment per page when it is
 * created, giving each the names of its picture and text picture, a string resource id and whether
 * it is the last page. The page listener logs scrolling and opens the city list once the pager
 * scrolls at the last page. toCityList does the same from a view click, since its single View
 * parameter fits the android:onClick handler form.
 */
package com.drabevan.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class TutorialActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        TutorialViewPager vp = (TutorialViewPager) findViewById(R.id.tutorialPager);
        vp.setAdapter(new TutorialAdapter(getSupportFragmentManager()));
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d("TutorialActivity", "state: " + state);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.d("TutorialActivity", "position: " + position + ", offset: " + positionOffset + ", pixels: " + positionOffsetPixels);
				// position is the index of the leftmost visible page. Index 3 is the last of the
				// four pages, so reaching it opens the city list.
				if (position == 3) {
					LALApplication.getInstance().toCityList(TutorialActivity.this);
				}
			}

			@Override
			public void onPageSelected(int position) {

			}
			
		});
        // Starts on the first page.
        vp.setCurrentItem(0);
        
	}
	
	public void toCityList(View v) {
		LALApplication.getInstance().toCityList(this);
	}
	
	public class TutorialAdapter extends FragmentPagerAdapter {
		/**
		 * PAGES, PAGE_IMG_TEXTS and PAGE_TEXTS are read with the same index, so all three must
		 * have the same length; PAGES.length sets the page count.
		 */
		private final String[] PAGES = 
			{"tutorial_img_01_2x", "tutorial_img_02_2x", "tutorial_img_03_2x"
			, "tutorial_img_04_2x"            
	    	};
		
		private final String[] PAGE_IMG_TEXTS = 
			{"tutorial_txt_01_2x", "tutorial_txt_02_2x", "tutorial_txt_03_2x"
			, "tutorial_txt_04_2x"            
	    	};
		
		private final int[] PAGE_TEXTS = 
			{R.string.tutorial_1, R.string.tutorial_2, R.string.tutorial_3
			, R.string.tutorial_4            
	    	};
		
        /**
         * Fragments are made once in the constructor, so getItem returns the same instance for a
         * position each time it is asked.
         */
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		
		public TutorialAdapter(FragmentManager fm)
		{
	        super(fm);

	        for (int i = 0; i < PAGES.length; i++)
	        {
	            TutorialFragment fragment = new TutorialFragment();
	            Bundle bundle = new Bundle(2);
	            bundle.putString("tutorialImg", PAGES[i]);
	            bundle.putString("tutorialTxtImg", PAGE_IMG_TEXTS[i]);
	            bundle.putInt("tutorialTxt", PAGE_TEXTS[i]);
	            // True only for the last index, 3 with four pages.
	            bundle.putBoolean("isLast", (i == PAGES.length - 1));
	            fragment.setArguments(bundle);
	            mFragments.add(fragment);
	        }
		}
			
		@Override
		public Fragment getItem(int pos)
		{
			return mFragments.get(pos);
		}

		@Override
	    public int getCount()
	    {
	        return mFragments.size();
	    }
	}
	
}
