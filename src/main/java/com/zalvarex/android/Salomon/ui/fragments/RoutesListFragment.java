/*
 * Shows a searchable list of areas fetched from the "areas/withroutes" endpoint, and opens an
 * area's routes when a row is tapped. onViewCreated wires up the search field, hides it and starts
 * the load; the inherited progress dialog and task fields are shared between _loadData and the
 * load callbacks. When the task reports back, onApiLoadComplete pulls out the "response" array,
 * and _populateList builds the adapter, reveals the search field and installs the row click
 * handler. Typing filters that adapter, so filtering does nothing until the first successful load.
 */
package com.zalvarex.android.Salomon.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseListFragment;
import com.zalvarex.android.Salomon.adapters.RoutesListAdapter;
import com.zalvarex.android.Salomon.helpers.APILoadHelper;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.tasks.APILoadTask;
import com.zalvarex.android.Salomon.ui.activities.RoutesAreaActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutesListFragment extends BaseListFragment {

	private EditText mSearchEditText;
	private RoutesListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_routes_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mSearchEditText = (EditText) getView().findViewById(R.id.searchEditText);
		mSearchEditText.addTextChangedListener(_editTextWatcher);
		mSearchEditText.setOnEditorActionListener(_editorActionListener);
		// Kept invisible until _populateList runs, so the user cannot type before there is an
		// adapter to filter.
		mSearchEditText.setVisibility(View.INVISIBLE);

		_loadData();
	}

	@Override
	public void onStart() {
		super.onStart();

		GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.ROUTES_VIEW);
	}

	private void _loadData() {
		// The dialog is indeterminate and cancellable, and cancelling it runs the listener below.
		_progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.FeedbackBusyLoading), true, true);
		_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// The listener is detached as well as the task cancelled, so no load callback is
				// delivered for the abandoned request.
				_apiLoadTask.cancel(true);
				_apiLoadTask.setListener(null);
				_apiLoadTask = null;
			}
		});

        // Any earlier request still in flight is cancelled first, so only the newest task can call
        // back into this fragment.
        if (_apiLoadTask != null) {
            _apiLoadTask.cancel(true);
            _apiLoadTask = null;
        }

		_apiLoadTask = APILoadHelper.apiLoadTask("areas/withroutes", "GET", null, null);
		_apiLoadTask.setListener(this);
		_apiLoadTask.execute();
	}

	private TextWatcher _editTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			// The adapter only exists after a successful load, so text typed earlier is ignored
			// rather than filtered.
			if (mAdapter != null)
				mAdapter.getFilter().filter(charSequence);
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	};

	private TextView.OnEditorActionListener _editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
			// Matches both the keyboard's Done action and a hardware Enter key; event is null for
			// soft-keyboard actions, hence the null check before reading its key code.
			if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				textView.clearFocus();
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// Returning false leaves the action unconsumed, so the framework's default handling
			// still runs after the keyboard is hidden.
			return false;
		}
	};

	private void _populateList(JSONArray areasList) {
		mSearchEditText.setVisibility(View.VISIBLE);

		mAdapter = new RoutesListAdapter(getActivity(), areasList);
		getListView().setAdapter(mAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The adapter is read back from the list view, so a click resolves against the
				// adapter that is currently installed.
				RoutesListAdapter adapter = (RoutesListAdapter) getListView().getAdapter();
				JSONObject item = adapter.getItem(i);

				try {
					// The target activity receives the area as a JSON string with areaId and
					// areaName; an item missing either key throws, and the click then does
					// nothing.
					JSONObject routesAreaData = new JSONObject();
					routesAreaData.put("areaId", item.getInt("areaId"));
					routesAreaData.put("areaName", item.getString("name"));

					Intent intent = new Intent(getActivity(), RoutesAreaActivity.class);
					intent.putExtra("data", routesAreaData.toString());
					intent.putExtra("parent", RoutesListFragment.class.getName());
					startActivity(intent);
				} catch (JSONException ignore) { }
			}
		});
	}

	@Override
	public void onApiLoadComplete(APILoadTask task, JSONObject result) {
		super.onApiLoadComplete(task, null);

		try {
			// If the payload has no "response" array, the exception is swallowed and the list
			// stays empty with the search field hidden.
			JSONArray areasList = result.getJSONArray("response");
			_populateList(areasList);
		} catch (JSONException ignore) { }
	}

	@Override
	public void onApiLoadError(APILoadTask task) {
		super.onApiLoadError(task);
	}
}
