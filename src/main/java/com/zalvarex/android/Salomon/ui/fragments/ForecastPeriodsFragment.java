/*
 * Lists the forecast periods for the main region in two sections, multi-day first and then
 * single-day, and lets the user pick one. loadData requests the periods once the view exists, and
 * populateList builds the sectioned adapter. A tap saves the chosen period and finishes the
 * hosting activity with RESULT_OK, which ForecastFragment takes as its signal to reload.
 */
package com.zalvarex.android.Salomon.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseFragment;
import com.zalvarex.android.Salomon.adapters.ForecastPeriodsAdapter;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.models.ForecastPeriod;
import com.zalvarex.android.Salomon.models.ForecastPeriods;
import com.zalvarex.android.Salomon.models.ListItemModel;
import com.zalvarex.android.Salomon.rest.RestClient;
import com.zalvarex.android.Salomon.rest.dto.ForecastPeriodsData;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForecastPeriodsFragment extends BaseFragment
{
  /**
   * Kept as a field because the click listener reads the tapped item through it rather than
   * through the AdapterView.
   */
  private ForecastPeriodsAdapter mForecastPeriodsAdapter;

  /* Constructors
   ***************************************************************************/

  public ForecastPeriodsFragment()
  {
  }

  /* Begin Fragment Methods
   ***************************************************************************/

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_forecast_periods, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    loadData();
  }

  @Override
  public void onStart()
  {
    super.onStart();
    GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.SNOWMAPS_PAGEVIEW);
  }

  /* Private Methods
   ***************************************************************************/

  private void loadData()
  {
    // Indeterminate and not cancelable, so the user waits until one of the callbacks dismisses it.
    _progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.FeedbackBusyLoading), true, false);

    int mainRegionId = UserDefaultsHelper.getMainRegionForServer();
    RestClient.powderService().getMainRegionForecastPeriods(mainRegionId, new Callback<ForecastPeriodsData>()
    {
      @Override
      public void success(ForecastPeriodsData forecastPeriodsData, Response response)
      {
        dismissProgressDialog();
        // A reply that comes after the view is gone is ignored.
        if (getView() != null)
        {
          populateList(forecastPeriodsData.forecastPeriods);
        }
      }

      @Override
      public void failure(RetrofitError error)
      {
        dismissProgressDialog();
        // On failure nothing is listed; leaving with back does not set RESULT_OK, so the forecast
        // screen does not reload.
        showErrorAlert();
      }
    });
  }

  private void populateList(ForecastPeriods forecastPeriods)
  {
    // Each period is wrapped as a period-type list item; the multi-day list is added to the
    // adapter first, then the single-day list, each with its own section title.
    ArrayList<ListItemModel> multipleList = new ArrayList<>();
    for (ForecastPeriod forecastPeriod : forecastPeriods.multipleDayList)
    {
      multipleList.add(new ListItemModel(ForecastPeriodsAdapter.TYPE_FORECAST_PERIOD_ITEM, forecastPeriod));
    }

    ArrayList<ListItemModel> singleList = new ArrayList<>();
    for (ForecastPeriod forecastPeriod : forecastPeriods.singleDayList)
    {
      singleList.add(new ListItemModel(ForecastPeriodsAdapter.TYPE_FORECAST_PERIOD_ITEM, forecastPeriod));
    }

    mForecastPeriodsAdapter = new ForecastPeriodsAdapter(getActivity());
    mForecastPeriodsAdapter.addItems(multipleList, getString(R.string.SnowmapsSectionMultiDay));
    mForecastPeriodsAdapter.addItems(singleList, getString(R.string.SnowmapsSectionSingleDay));

    ListView listView = (ListView) getView().findViewById(R.id.snowmapsListView);
    listView.setAdapter(mForecastPeriodsAdapter);
    listView.setOnItemClickListener(_itemClickListener);
  }

  /* Listeners
   *****************************************************************************/

  private AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener()
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // The tapped row's data is read as a ForecastPeriod, and its period value is saved as a user
      // default before the activity closes.
      ListItemModel listItemModel = mForecastPeriodsAdapter.getItem(position);
      final ForecastPeriod forecastPeriod = (ForecastPeriod) listItemModel.getData();
      UserDefaultsHelper.setForecastPeriod(forecastPeriod.period);

      // The result must be set before finish so that the starting fragment's onActivityResult
      // receives RESULT_OK and reloads with the saved period.
      getActivity().setResult(Activity.RESULT_OK);
      getActivity().finish();
    }
  };
}
