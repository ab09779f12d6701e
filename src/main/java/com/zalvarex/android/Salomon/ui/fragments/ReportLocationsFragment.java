/*
 * Loads the selectable locations from the areas lookup endpoint and lets the user filter them by
 * typing and pick one. _loadData starts an APILoadTask with this fragment as its listener.
 * onApiLoadComplete passes the response array to _populateList, which builds the adapter and only
 * then attaches and reveals the search field, so filtering never runs before an adapter exists.
 * Picking a row turns its JSON into a UserLocation and returns it to the calling activity as an
 * extra.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseFragment;
import com.zalvarex.android.Salomon.adapters.ReportLocationsAdapter;
import com.zalvarex.android.Salomon.helpers.APILoadHelper;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.models.UserLocation;
import com.zalvarex.android.Salomon.tasks.APILoadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportLocationsFragment extends BaseFragment
{
  private EditText _resortsEditText;
  private ReportLocationsAdapter _reportLocationsAdapter;

  /* Constructors
   ***************************************************************************/

  public ReportLocationsFragment()
  {
  }

  public static ReportLocationsFragment newInstance()
  {
    ReportLocationsFragment reportLocationsFragment = new ReportLocationsFragment();
    return reportLocationsFragment;
  }

  /* Begin Fragment Methods
   ***************************************************************************/

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_report_locations, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    setTitle(R.string.UpdateLocationTitle);
    _resortsEditText = (EditText) getView().findViewById(R.id.resortsEditText);
    // The search box stays hidden until _populateList has created the adapter that its text
    // watcher filters.
    _resortsEditText.setVisibility(View.GONE);
    _loadData();
  }

  @Override
  public void onStart()
  {
    super.onStart();
    GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.AREAS_PAGEVIEW);
  }

  /* Private Methods
  ***************************************************************************/

  private void _loadData()
  {
    // This dialog is cancelable; cancelling it cancels the running task and clears its listener,
    // so a reply that arrives later is not delivered to this fragment.
    _progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.FeedbackBusyLoading), true, true);
    _progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        _apiLoadTask.cancel(true);
        _apiLoadTask.setListener(null);
        _apiLoadTask = null;
      }
    });

    // A task left from an earlier call is cancelled and dropped before the new one is created.
    if (_apiLoadTask != null)
    {
      _apiLoadTask.cancel(true);
      _apiLoadTask = null;
    }

    _apiLoadTask = APILoadHelper.apiLoadTask("areas/lookup", "GET", null, null);
    // The fragment itself receives the completion and error callbacks handled below.
    _apiLoadTask.setListener(this);
    _apiLoadTask.execute();
  }

  private void _populateList(JSONArray locations)
  {
    _reportLocationsAdapter = new ReportLocationsAdapter(getActivity(), locations);

    ListView resortsListView = (ListView) getView().findViewById(R.id.resortsListView);
    resortsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        final JSONObject location = _reportLocationsAdapter.getItem(position);
        // If areaId or name is missing or of the wrong type, getInt or getString throws, the empty
        // catch swallows it, and the tap returns no result.
        try
        {
          UserLocation userLocation = new UserLocation();
          userLocation.areaId = location.getInt("areaId");
          userLocation.areaName = location.getString("name");

          // Route fields are copied only when both are present and non-null; otherwise the
          // location carries just its area id and name.
          if (!location.isNull("routeId") && !location.isNull("routeName"))
          {
            userLocation.routeId = location.getInt("routeId");
            userLocation.routeName = location.getString("routeName");
          }

          onUserLocationClicked(userLocation);
        }
        catch (JSONException e)
        {
        }
      }
    });

    resortsListView.setAdapter(_reportLocationsAdapter);
    _resortsEditText.addTextChangedListener(_editTextWatcher);
    _resortsEditText.setOnEditorActionListener(_editorActionListener);
    _resortsEditText.setVisibility(View.VISIBLE);
  }

  @Override
  public void onApiLoadComplete(APILoadTask task, JSONObject object)
  {
    super.onApiLoadComplete(task, object);

    try
    {
      // The locations are read from the response key; if it is missing or not an array, the list
      // is never built and the search box stays hidden.
      JSONArray locations = object.getJSONArray("response");
      _populateList(locations);
    }
    catch (JSONException e)
    {
    }
  }

  @Override
  public void onApiLoadError(APILoadTask task)
  {
    super.onApiLoadError(task);
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
    alertDialog.setMessage(R.string.FeedbackErrorLoading);
    alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
    alertDialog.show();
  }

  public void onUserLocationClicked(UserLocation userLocation)
  {
    Intent intent = new Intent();
    intent.putExtra("userLocation", userLocation);

    // The result code set here is RESULT_CANCELED, and the chosen location travels in the
    // userLocation extra.
    getActivity().setResult(Activity.RESULT_CANCELED, intent);
    getActivity().finish();
  }

  /* Listeners
   ***************************************************************************/

  private TextWatcher _editTextWatcher = new TextWatcher()
  {
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {
      // Each change passes the full current text to the adapter's filter; the adapter exists by
      // now because this watcher is attached only in _populateList.
      _reportLocationsAdapter.getFilter().filter(charSequence);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
  };

  private TextView.OnEditorActionListener _editorActionListener = new TextView.OnEditorActionListener()
  {
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
      // Either the Done action or an Enter key event hides the keyboard; event is null for plain
      // editor actions, hence the null check.
      if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
      {
        v.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(_resortsEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }

      // Returning false leaves the action unconsumed, so the default handling still runs after the
      // keyboard is hidden.
      return false;
    }
  };
}
