/*
 * Shows the forecast for the user's main region as a list made of a period header, an optional
 * snow map, an optional powder alert and the top-snow resorts. _loadData requests data for the
 * saved region and period, stores it in mForecast and rebuilds the list through _populateList. A
 * reload happens when the view is created, when a local broadcast reports a new main region, and
 * when the period picker opened from the header returns OK. A tap on a row checks the row object's
 * type and opens the period picker, the alert details or a resort screen.
 */
package com.zalvarex.android.Salomon.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseFragment;
import com.zalvarex.android.Salomon.adapters.ForecastAdapter;
import com.zalvarex.android.Salomon.helpers.ForecastHelper;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.models.Forecast;
import com.zalvarex.android.Salomon.models.ForecastTopSnow;
import com.zalvarex.android.Salomon.models.ListViewItemModel;
import com.zalvarex.android.Salomon.models.PowderAlert;
import com.zalvarex.android.Salomon.rest.RestClient;
import com.zalvarex.android.Salomon.rest.dto.ForecastData;
import com.zalvarex.android.Salomon.rest.dto.SnowmapData;
import com.zalvarex.android.Salomon.ui.activities.ForecastPowderalertActivity;
import com.zalvarex.android.Salomon.ui.activities.FragmentLoaderActivity;
import com.zalvarex.android.Salomon.ui.activities.MainActivity;
import com.zalvarex.android.Salomon.ui.activities.ResortActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForecastFragment extends BaseFragment
{
  /**
   * Ties the result of the period picker started by _startSnowmapsActivity back to
   * onActivityResult.
   */
  private static final int REQUEST_CODE_SNOWMAPS = 1;

  /**
   * Last forecast received; the success callback sets it just before _populateList reads it.
   */
  private Forecast mForecast;

  /* Constructors
   ***************************************************************************/

  public ForecastFragment()
  {
  }

  /* Begin Fragment Methods
   ***************************************************************************/

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_forecast, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    _loadData();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Registered in onCreate and removed in onDestroy, so region changes reload the data for the
    // whole fragment lifetime, even while no view exists.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(_mainRegionReceiver, new IntentFilter(MainActivity.MAIN_REGION_CHANGED_INTENT));
  }

  @Override
  public void onStart()
  {
    super.onStart();
    GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.FORECAST_PAGEVIEW);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // A reload happens only for RESULT_OK, which ForecastPeriodsFragment sets after saving a new
    // period; backing out of the picker leaves the list as it is.
    if (requestCode == REQUEST_CODE_SNOWMAPS)
    {
      if (resultCode == Activity.RESULT_OK)
      {
        _loadData();
      }
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_mainRegionReceiver);
  }

  /* Private Methods
   ***************************************************************************/

  private void _loadData()
  {
    // Indeterminate and not cancelable, so it stays up until one of the callbacks dismisses it.
    _progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.FeedbackBusyLoading), true, false);

    int mainRegionId = UserDefaultsHelper.getMainRegionForServer();
    // The stored period is converted by ForecastHelper into the value the server request takes.
    int period = ForecastHelper.getPeriodParam(UserDefaultsHelper.getForecastPeriod());

    RestClient.powderService().getForecast(mainRegionId, period, new Callback<ForecastData>()
    {
      @Override
      public void success(ForecastData data, Response response)
      {
        dismissProgressDialog();

        mForecast = data.forecast;
        _populateList();
      }

      @Override
      public void failure(RetrofitError error)
      {
        dismissProgressDialog();
        showErrorAlert();
      }
    });
  }

  private void _populateList()
  {
    // The reply can arrive after the fragment has detached, so nothing is built without an
    // activity; the list view lookup below has its own guard because the view can be gone while
    // the activity remains.
    if (getActivity() != null)
    {
      ForecastAdapter forecastAdapter = new ForecastAdapter(getActivity());

      // Setup the screen header item
      ListViewItemModel listViewItemModel = new ListViewItemModel();
      // The header row is a bare ListViewItemModel; the click listener treats any item of that
      // type as a request to pick a period.
      listViewItemModel.type = ForecastAdapter.TYPE_FORECAST_PERIOD_ITEM;
      forecastAdapter.addItem(listViewItemModel);

      // Setup the snow map item
      SnowmapData snowmapData = mForecast.snowmapData;
      if (snowmapData != null)
      {
        forecastAdapter.addItem(snowmapData);
      }

      // Setup the powder alert item
      if (mForecast.powderAlert != null)
      {
        forecastAdapter.addItem(mForecast.powderAlert);
      }

      // Setup any top snow items
      if (mForecast.forecastTopSnowList != null && mForecast.forecastTopSnowList.size() > 0)
      {
        int snowTotal = 0;

        for (int i = 0, size = mForecast.forecastTopSnowList.size(); i < size; i++)
        {
          ForecastTopSnow forecastTopSnow = mForecast.forecastTopSnowList.get(i);
          forecastAdapter.addItem(forecastTopSnow);
          // snowTotal ends as the largest single value, not a sum: for snow values 12, 30 and 7 it
          // becomes 30, which is passed to setSnowTotal.
          snowTotal = Math.max(forecastTopSnow.snow, snowTotal);
        }

        forecastAdapter.setSnowTotal(snowTotal);
      }
      else
      {
        // With no top-snow entries, a plain string row stands in their place; it matches none of
        // the click branches, so tapping it does nothing.
        forecastAdapter.addItem(getString(R.string.ForecastTopSnowEmptyTitle));
      }

      if (getView() != null)
      {
        ListView listView = (ListView) getView().findViewById(R.id.forecastListView);
        listView.setAdapter(forecastAdapter);
        listView.setOnItemClickListener(_itemClickListener);
      }
    }
  }

  private void _startSnowmapsActivity()
  {
    Intent intent = new Intent(getActivity(), FragmentLoaderActivity.class);
    intent.putExtra("parent", ForecastFragment.class.getName());
    intent.putExtra("fragment", ForecastPeriodsFragment.class.getName());
    intent.putExtra("title", getActivity().getString(R.string.IndexTabBarMaps));
    // Starting the activity from the fragment routes its result to this fragment's
    // onActivityResult with REQUEST_CODE_SNOWMAPS.
    startActivityForResult(intent, REQUEST_CODE_SNOWMAPS);
  }

  private void _startPowderalertActivity(PowderAlert powderAlert)
  {
    Intent intent = new Intent(getActivity(), ForecastPowderalertActivity.class);
    intent.putExtra("dataProvider", powderAlert);
    intent.putExtra("parent", ForecastFragment.class.getName());
    startActivity(intent);
  }

  private void _startAreaActivity(ForecastTopSnow forecastTopSnow)
  {
    AreaModel areaModel = new AreaModel();
    areaModel.areaId = forecastTopSnow.destinationId;
    areaModel.areaName = forecastTopSnow.name;
    // Only the id, the name and a type of 1 are filled in; the other AreaModel fields keep their
    // defaults.
    areaModel.type = 1;
    Intent intent = ResortActivity.newIntent(getActivity(), areaModel);
    startActivity(intent);
  }

  /* Listeners
   *****************************************************************************/

  private AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener()
  {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
      // Rows are told apart by the class of the adapter item, not by their position.
      Object object = adapterView.getItemAtPosition(position);

      if (object instanceof ListViewItemModel)
      {
        _startSnowmapsActivity();
      }
      else if (object instanceof PowderAlert)
      {
        PowderAlert powderAlert = (PowderAlert) adapterView.getItemAtPosition(position);
        _startPowderalertActivity(powderAlert);
      }
      else if (object instanceof ForecastTopSnow)
      {
        ForecastTopSnow forecastTopSnow = (ForecastTopSnow) adapterView.getItemAtPosition(position);
        _startAreaActivity(forecastTopSnow);
      }
    }
  };

  BroadcastReceiver _mainRegionReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Each broadcast shows a new dialog and sends a new request; replies are not matched to
      // requests, so whichever arrives last fills the list.
      _loadData();
    }
  };
}
