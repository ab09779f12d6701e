/*
 * Base for screens without the sliding menu. It sets up the action bar according to whether the
 * launching intent has a "parent" extra and optionally inflates the report menu. It also owns a
 * progress dialog and an API task and releases both on destroy. A screen with a parent shows the
 * up arrow and the app icon; one without shows the menu icon and has up disabled. The listener
 * callbacks only dismiss the dialog, so subclasses that override them should call super.
 */
package com.zalvarex.android.Salomon.abstracts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.interfaces.APILoadListener;
import com.zalvarex.android.Salomon.tasks.APILoadTask;
import com.zalvarex.android.Salomon.ui.activities.FacebookLoginActivity;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements APILoadListener {
	
	/**
	 * Read in onCreate, so a subclass must change it before calling super.onCreate for it to take
	 * effect.
	 */
	protected Boolean homeButtonEnabled = true;
	/**
	 * Read each time the options menu is built.
	 */
	protected Boolean showReportButton = true;
	protected APILoadTask _apiLoadTask;
	protected ProgressDialog mProgressDialog;
	private Boolean homeAsUpEnabled = true;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only whether the extra is present matters; its value is never used.
		String parent = getIntent().getStringExtra("parent");
		
		if(parent == null)
			homeAsUpEnabled = false;
		
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_solid_bg));
		getSupportActionBar().setHomeButtonEnabled(homeButtonEnabled);
		getSupportActionBar().setDisplayHomeAsUpEnabled(homeAsUpEnabled);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		if (!homeAsUpEnabled) {
			getSupportActionBar().setIcon(R.drawable.title_bar_menu_icon);
		} else {
			getSupportActionBar().setIcon(R.drawable.icon);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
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
				
				if(parent != null)
					finish();
				// Returns true even without a parent, so the home tap is used up and nothing
				// happens.
				return true;
			case R.id.openCameraButton:
				_showFacebook();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void _showFacebook() {
		Intent mIntent = FacebookLoginActivity.newIntent(this, BaseActivity.class.getName());
		startActivity(mIntent);
		// Passing zeros suppresses the transition animation for the login screen.
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Returns the builder unshown, so callers can add buttons before calling show().
	 */
	protected AlertDialog.Builder getFeedbackDialog(String message) {
		return new AlertDialog.Builder(this)
				.setMessage(message)
				.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
	}
	
	protected void dismissProgressDialog() {
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	public void onApiLoadComplete(APILoadTask apiLoadTask, JSONObject result) {
		dismissProgressDialog();
	}
	
	public void onApiLoadError(APILoadTask apiLoadTask) {
		dismissProgressDialog();
	}
	
}
