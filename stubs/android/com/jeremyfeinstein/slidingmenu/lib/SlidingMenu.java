// Stand-in for the SlidingMenu library, which no registry serves. It holds the menu (behind) view
// and the content (above) view; showMenu() shows the menu beside the content moved aside,
// showContent() hides the menu again. It draws no shadow or fade and takes no swipes, so the
// settings for those change nothing.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;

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
    }

    public void setShadowDrawable(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
    }

    public void setTouchmodeMarginThreshold(int threshold) {
    }

    public void setTouchModeAbove(int mode) {
    }
}
