/*
 * Stand-in for the SlidingMenu library, which no registry serves: the menu lies over the content in
 * one frame, hidden until toggle() shows it; it does not slide, fade or follow touches.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout content;
    private final FrameLayout menu;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        menu = new FrameLayout(context);
        menu.setVisibility(View.GONE);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    public void setMenu(int layoutId) {
        menu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, menu, true);
    }

    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
    }

    /** The menu leaves this much of the content uncovered on its right. */
    public void setBehindOffsetRes(int dimenId) {
        ((LayoutParams) menu.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(dimenId);
    }

    public void setFadeDegree(float degree) {
    }

    public void toggle() {
        menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
