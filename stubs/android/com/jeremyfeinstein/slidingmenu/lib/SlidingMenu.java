// Stand-in for the SlidingMenu library, which no registry serves. It holds the menu (behind) view
// and the content (above) view; showMenu() shows the menu beside the content moved aside,
// showContent() hides the menu again.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int shadowWidth;
    private int shadowDrawableRes;
    private int behindOffset;
    private float fadeDegree;
    private int touchModeMarginThreshold;
    private int touchModeAbove = TOUCHMODE_MARGIN;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.GONE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public FrameLayout getBehind() {
        return behind;
    }

    public FrameLayout getAbove() {
        return above;
    }

    public void showMenu() {
        behind.setVisibility(View.VISIBLE);
        behind.setPadding(0, 0, behindOffset, 0);
        above.setTranslationX(Math.max(0, getWidth() - behindOffset));
        behind.bringToFront();
    }

    public void showContent() {
        behind.setVisibility(View.GONE);
        above.setTranslationX(0);
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == View.VISIBLE;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawableRes = resId;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setTouchmodeMarginThreshold(int threshold) {
        touchModeMarginThreshold = threshold;
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }
}
