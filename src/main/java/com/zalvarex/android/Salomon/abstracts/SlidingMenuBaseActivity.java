/*
 * Base for screens with a sliding side menu. onCreate places the menu fragment in the behind view
 * and sets the shadow, offset, fade and edge-drag behaviour. The home button opens the menu, or
 * closes the screen when it was opened with a "parent" extra. Like the other bases, it owns a
 * progress dialog and an API task that the listener callbacks and onDestroy release.
 */
package com.zalvarex.android.Salomon.abstracts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.interfaces.APILoadListener;
import com.zalvarex.android.Salomon.tasks.APILoadTask;
import com.zalvarex.android.Salomon.ui.activities.FacebookLoginActivity;
import com.zalvarex.android.Salomon.ui.fragments.SlidingMenuFragment;

import org.json.JSONObject;

public abstract class SlidingMenuBaseActivity extends SlidingFragmentActivity implements APILoadListener {

	/**
	 * Public, so it can be switched off from outside; it is read when the options menu is built.
	 */
	public Boolean showReportButton = true;
	protected ProgressDialog _progressDialog;
	protected SlidingMenuFragment slidingMenuFragment;
	protected APILoadTask _apiLoadTask;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The home indicator shows the menu icon because home normally opens the menu.
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.title_bar_menu_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setBehindContentView(R.layout.frame_sliding_menu);
		// On first creation a new menu fragment is added. After recreation the fragment manager
		// has already restored it, so it is looked up by container ID instead of adding a
		// duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			slidingMenuFragment = new SlidingMenuFragment();
			t.replace(R.id.menu_frame, slidingMenuFragment);
			t.commit();
		} else {
			slidingMenuFragment = (SlidingMenuFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.sliding_menu_shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 0.35 sets how strongly the behind view fades while it slides.
		sm.setFadeDegree(0.35f);
		// The dimension is cut to whole pixels. With TOUCHMODE_MARGIN, only drags that start
		// within that margin of the edge open the menu.
		sm.setTouchmodeMarginThreshold((int)getResources().getDimension(R.dimen.slidingmenu_margin_threshold));
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}

		if(_apiLoadTask != null) {
			_apiLoadTask.cancel(true);
			_apiLoadTask = null;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		if(showReportButton) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				String parent = getIntent().getStringExtra("parent");

				// A child screen goes back by finishing; a top-level screen opens the sliding
				// menu.
				if ( parent != null ) {
					finish();
				} else {
					this.showMenu();
				}
				return true;

			case R.id.openCameraButton:
				_showFacebook();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void _showFacebook() {
		Intent mIntent = FacebookLoginActivity.newIntent(this, BaseActivity.class.getName());
		// Unlike BaseActivity, no overridePendingTransition follows, so the default animation
		// plays.
		startActivity(mIntent);
	}

	public void onApiLoadComplete(APILoadTask apiLoadTask, JSONObject result) {
		if(_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	public void onApiLoadError(APILoadTask apiLoadTask) {
		if(_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	/**
	 * Switches the action bar between tab navigation and standard mode.
	 */
	protected void showTabNavigation(boolean visible) {
		if ( visible ) {
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		} else {
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
	}

}
