/*
 * Tracks a vertical drag that starts while the list is scrolled to its top. Once the finger has
 * moved down more than 80 dp from that start, it calls the registered listener's onRefresh.
 * mPullStartY holds the drag's start, and -1 means no pull is being tracked. mRefreshing blocks
 * further calls until the owner calls onRefreshComplete. Every touch event is still passed on to
 * ListView, so normal scrolling keeps working.
 */
package com.zalvarex.android.Salomon.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that asks its listener to refresh when it is pulled down past its top. It asks once per
 * refresh, until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float PULL_DISTANCE_DP = 80;

    private OnRefreshListener mOnRefreshListener;
    private boolean mRefreshing;
    /**
     * -1 means no pull is being tracked; the checks below use < 0 and >= 0 to tell the two states
     * apart.
     */
    private float mPullStartY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPullStartY = isAtTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began mid-list starts counting at the first move where the list
                // reaches its top, so scrolling up to the top and carrying on down works as a
                // pull.
                if (mPullStartY < 0 && isAtTop()) {
                    mPullStartY = event.getY();
                }
                // Converted to pixels on each move: on a density-2 screen 80 dp is 160 px, so the
                // finger must be more than 160 px below the start.
                float pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (mPullStartY >= 0 && event.getY() - mPullStartY > pullDistance && !mRefreshing) {
                    mRefreshing = true;
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPullStartY = -1;
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isAtTop() {
        // The list is at its top when the first item is shown and its view's top is not above the
        // top padding; an empty list also counts as at its top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }
}
