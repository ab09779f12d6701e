// Stand-in for the SlidingMenu library's activity (see SlidingMenu.java). The content set with
// setContentView goes above, the view set with setBehindContentView goes behind.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends AppCompatActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutResId) {
        slidingMenu.getAbove().removeAllViews();
        getLayoutInflater().inflate(layoutResId, slidingMenu.getAbove(), true);
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.getAbove().removeAllViews();
        slidingMenu.getAbove().addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        slidingMenu.getAbove().removeAllViews();
        slidingMenu.getAbove().addView(view, params);
    }

    /**
     * The library throws on start when this was not called in onCreate; here the behind view just
     * stays empty.
     */
    public void setBehindContentView(int layoutResId) {
        slidingMenu.getBehind().removeAllViews();
        getLayoutInflater().inflate(layoutResId, slidingMenu.getBehind(), true);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }

    public void showContent() {
        slidingMenu.showContent();
    }

    @Override
    public void onBackPressed() {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {
            super.onBackPressed();
        }
    }
}
