/*
 * Base for fragments that load from the API. It holds the progress dialog and the running task and
 * clears both when the fragment's view is destroyed. The listener callbacks only dismiss the
 * dialog.
 */
package com.zalvarex.android.Salomon.abstracts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.interfaces.APILoadListener;
import com.zalvarex.android.Salomon.tasks.APILoadTask;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements APILoadListener {
	
	protected ProgressDialog _progressDialog;
	protected APILoadTask _apiLoadTask;
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if(_apiLoadTask != null) {
			_apiLoadTask.cancel(true);
			// Cancelling and then detaching the listener means a late result is not delivered to a
			// fragment whose view is gone.
			_apiLoadTask.setListener(null);
			_apiLoadTask = null;
		}
		
		if(_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
	
	/**
	 * Delegates to the host activity, so it is only valid while the fragment is attached.
	 */
	protected void setTitle(int id) {
		getActivity().setTitle(id);
	}
	
	protected void setTitle(String title) {
		getActivity().setTitle(title);
	}
	
	protected void dismissProgressDialog() {
		if(_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
	
	protected void showErrorAlert() {
        // A detached fragment has no activity to build the dialog with, so the alert is skipped.
        if(getActivity() == null)
            return;

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setMessage(R.string.FeedbackErrorLoading);
		alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
		alertDialog.show();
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
