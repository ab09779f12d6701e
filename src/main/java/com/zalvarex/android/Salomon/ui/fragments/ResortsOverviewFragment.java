/*
 * Lists all areas from the local database under a search field that filters as the user types. The
 * SelectionMode argument decides what choosing an area does. In favourite mode the area is POSTed
 * to the "areas" endpoint, and only after success is it stored as a local favourite and opened in
 * ResortActivity. In location mode the area is handed back to the calling activity, which then
 * finishes. _areaModel carries the chosen area from the request to its completion callback.
 */
package com.zalvarex.android.Salomon.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseFragment;
import com.zalvarex.android.Salomon.adapters.ResortsOverviewAdapter;
import com.zalvarex.android.Salomon.helpers.APILoadHelper;
import com.zalvarex.android.Salomon.managers.DatabaseManager;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.tasks.APILoadTask;
import com.zalvarex.android.Salomon.ui.activities.MainActivity;
import com.zalvarex.android.Salomon.ui.activities.ResortActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ResortsOverviewFragment extends BaseFragment
{
	/**
	 * Chosen by the caller through newInstance; it sets the title and the effect of onAreaClicked.
	 */
	public enum SelectionMode
	{
		FavoriteSelectionMode,
		LocationSelectionMode
	}

	private static final String ARGS_SELECTION_MODE = "selectionMode";

	private EditText                _resortsEditText;
	private ResortsOverviewAdapter _resortsOverviewAdapter;
	/**
	 * Null if the fragment was created without arguments.
	 */
	private SelectionMode          _selectionMode;
	/**
	 * The area of the pending favourite request; a second choice before completion overwrites it.
	 */
	private AreaModel              _areaModel;

	public static ResortsOverviewFragment newInstance(SelectionMode selectionMode)
	{
		ResortsOverviewFragment fragment = new ResortsOverviewFragment();
		Bundle                  args     = new Bundle();
		args.putSerializable(ResortsOverviewFragment.ARGS_SELECTION_MODE, selectionMode);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Lifecycle Methods
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_resorts_overview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// If the mode is missing it stays null, so no title is set and onAreaClicked does nothing.
		if (getArguments() != null) {
			_selectionMode = (SelectionMode) getArguments().get(ResortsOverviewFragment.ARGS_SELECTION_MODE);
		}

		if (_selectionMode == SelectionMode.FavoriteSelectionMode) {
			this.setTitle(R.string.ResortsOverviewAddResort);
		} else if (_selectionMode == SelectionMode.LocationSelectionMode) {
			this.setTitle(R.string.UpdateLocationTitle);
		}

		// The watcher uses _resortsOverviewAdapter, which _populateList assigns in this same call,
		// so filtering works from the first keystroke.
		_resortsEditText = (EditText) getView().findViewById(R.id.resortsEditText);
		_resortsEditText.addTextChangedListener(this._editTextWatcher);
		_resortsEditText.setOnEditorActionListener(this._editorActionListener);

		_populateList();
	}

	/**
	 * BaseFragment Methods
	 */

	@Override
	public void onStart()
	{
		super.onStart();
		
		GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.AREAS_PAGEVIEW);
	}

	/**
	 * Private Methods
	 */
	private void _populateList()
	{
		// Blocking database read on the calling thread; the list holds every area, and filtering
		// then narrows it.
		ArrayList<AreaModel> areasList = DatabaseManager.getSharedInstance().getAllAreas();
		// The adapter is given this fragment as its third argument.
		_resortsOverviewAdapter = new ResortsOverviewAdapter(this.getActivity(), areasList, this);

		ListView resortsListView = (ListView) getView().findViewById(R.id.resortsListView);
		resortsListView.setAdapter(_resortsOverviewAdapter);
	}

	private void _insertFavorite(AreaModel areaModel)
	{
		// Saved before the request so that onApiLoadComplete knows which area to store and open.
		_areaModel = areaModel;

		_progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.FeedbackBusySending), true, true);
		// Canceling the dialog stops the task and detaches the listener, so a late result neither
		// stores the favourite nor opens the resort.
		_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (_apiLoadTask != null) {
					_apiLoadTask.cancel(true);
					_apiLoadTask.setListener(null);
					_apiLoadTask = null;
				}
			}
		});

		// Sent as POST fields, e.g. areaId 42 and type 1 give {areaId: "42", areaType: "1"}; there
		// are no path or query parameters.
		HashMap<String, String> postParamsIndex = new HashMap<String, String>();
		postParamsIndex.put("areaId", String.valueOf(areaModel.areaId));
		postParamsIndex.put("areaType", String.valueOf(areaModel.type));

		_apiLoadTask = APILoadHelper.apiLoadTask("areas", "POST", null, null);
		_apiLoadTask.setPostParamsIndex(postParamsIndex);
		_apiLoadTask.setListener(this);
		_apiLoadTask.execute();
	}

	/**
	 * APILoadTask.Listener Methods
	 */
	@Override
	public void onApiLoadComplete(APILoadTask apiLoadTask, JSONObject result)
	{
		super.onApiLoadComplete(apiLoadTask, result);

		// The local favourite is written only after the server accepts it; the response body is
		// not read.
		DatabaseManager.getSharedInstance().insertFavorite(_areaModel);

		// Opens the resort with MainActivity as its parent; this screen is not finished.
		Intent intent = new Intent(getActivity(), ResortActivity.class);
		intent.putExtra("areaModel", _areaModel);
		intent.putExtra("parent", MainActivity.class.getName());
		startActivity(intent);
	}

	@Override
	public void onApiLoadError(APILoadTask apiLoadTask)
	{
		super.onApiLoadError(apiLoadTask);

		// The neutral button has no listener, so it only closes the alert and nothing is stored.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getActivity());
		alertDialog.setMessage(R.string.FeedbackRegisterFavoriteSendFail);
		alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
		alertDialog.show();
	}


	/**
	 * Callback Methods
	 */
	public void onAreaClicked(AreaModel areaModel)
	{
		// A public entry point for an area choice, branching on the selection mode.
		if (_selectionMode == SelectionMode.FavoriteSelectionMode) {
			_insertFavorite(areaModel);
		} else if (_selectionMode == SelectionMode.LocationSelectionMode) {
			Intent data = new Intent();
			data.putExtra("areaModel", areaModel);
			// The caller has to read the "areaModel" extra rather than check for RESULT_OK.
			this.getActivity().setResult(Activity.RESULT_CANCELED, data);
			// Finishing returns control to the caller together with the result intent set above.
			this.getActivity().finish();
		}
	}


	/**
	 * TextWatcher Callbacks
	 */
	private TextWatcher _editTextWatcher = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Every change re-filters the adapter; the Filter runs asynchronously and then updates
			// the list.
			_resortsOverviewAdapter.getFilter().filter(s);
		}
	};


	/**
	 * OnEditorActionListener Callbacks
	 */
	private TextView.OnEditorActionListener _editorActionListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
		{
			// Matches the keyboard's Done action or an Enter key event; for IME actions the event
			// can be null, hence the check.
			if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				view.clearFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard once input is finished.
				imm.hideSoftInputFromWindow(_resortsEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			// Returning false leaves the action unconsumed, so the default handling still runs.
			return false;
		}
	};
}
