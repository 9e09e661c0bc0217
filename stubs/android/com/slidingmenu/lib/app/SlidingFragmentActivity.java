/*
 * Stand-in for the SlidingMenu library's activity: from onCreate on, the window holds the
 * SlidingMenu, with the content view in front and the menu layout behind it.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
    private SlidingMenu slidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutId) {
        setContentView(getLayoutInflater().inflate(layoutId, null));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
    }

    public void setBehindContentView(int layoutId) {
        slidingMenu.setMenu(layoutId);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setSlidingActionBarEnabled(boolean enabled) {
    }

    public void toggle() {
        slidingMenu.toggle();
    }
}
