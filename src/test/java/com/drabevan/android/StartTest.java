/*
 * Robolectric tests for the first-run tutorial: its pager starts on the first of four pages with
 * text and image, and the arrow on the last page opens the city list once and finishes the
 * tutorial. One activity reaches the last page by paging to the third page first, the other by
 * going straight to the last page.
 */
package com.drabevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void tutorialShowsFirstPageAndLastArrowOpensCityList() {
        // setupActivity runs the tutorial through create, start and resume, so the pager already
        // has its first page as child 0.
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorialPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        TextView text = (TextView) pager.getChildAt(0).findViewById(R.id.tutorialTxt);
        assertEquals(tutorial.getString(R.string.tutorial_1), text.getText().toString());
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.tutorialImg)).getDrawable());

        // The arrow on the last page, shown from the third page on, opens the list once.
        pager.setCurrentItem(2, false);
        // Idling runs the pager's pending fragment work, so the page 3 fragment has a view whose
        // arrow can be found.
        shadowOf(Looper.getMainLooper()).idle();
        TutorialFragment last = (TutorialFragment) ((TutorialActivity.TutorialAdapter) pager.getAdapter()).getItem(3);
        View lastArrow = last.getView().findViewById(R.id.tutorialArrow);
        assertEquals(View.VISIBLE, lastArrow.getVisibility());
        lastArrow.performClick();
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(CityListActivity.class.getName(), next.getComponent().getClassName());
        // The click both starts the city list and finishes the tutorial, so going back does not
        // return to it.
        assertTrue(tutorial.isFinishing());
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Settling on the last page after the click must not start a second list.
        assertNull(shadowOf(tutorial).getNextStartedActivity());

        // Swiping onto the last page opens one list too.
        TutorialActivity swiped = Robolectric.setupActivity(TutorialActivity.class);
        pager = (ViewPager) swiped.findViewById(R.id.tutorialPager);
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        lastArrow = ((TutorialActivity.TutorialAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.tutorialArrow);
        lastArrow.performClick();
        assertEquals(CityListActivity.class.getName(), shadowOf(swiped).getNextStartedActivity().getComponent().getClassName());
        // Only one activity was started, so landing on the last page does not also start one on
        // its own.
        assertNull(shadowOf(swiped).getNextStartedActivity());
        assertTrue(swiped.isFinishing());
    }
}
