/*
 * List-fragment version of the same lifecycle. The API task is cancelled and unhooked from this
 * listener, and the progress dialog is dismissed, when the view is destroyed or a load ends.
 */
package com.zalvarex.android.Salomon.abstracts;

import android.app.ProgressDialog;
import android.support.v4.app.ListFragment;

import com.zalvarex.android.Salomon.interfaces.APILoadListener;
import com.zalvarex.android.Salomon.tasks.APILoadTask;

import org.json.JSONObject;

public class BaseListFragment extends ListFragment implements APILoadListener {

	protected ProgressDialog _progressDialog;
	protected APILoadTask _apiLoadTask;
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// The listener is cleared after cancel so a result that still arrives does not call back
		// into a torn-down list.
		if(_apiLoadTask != null) {
			_apiLoadTask.cancel(true);
			_apiLoadTask.setListener(null);
			_apiLoadTask = null;
		}
		
		if(_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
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
	
}
