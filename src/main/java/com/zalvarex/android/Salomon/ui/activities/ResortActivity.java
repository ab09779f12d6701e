/*
 * Shows one ski area: it reads the AreaModel passed in the launch intent, loads the area's JSON
 * through an APILoadTask, then requests the destination forecast through the REST client, and
 * builds the list only after both have arrived. One progress dialog covers both loads. Cancelling
 * it closes the activity, and a failure at any step dismisses it and shows a loading error. The
 * list holds link rows, then a forecast section with one row per weather location. Taps on link
 * rows dispatch on each row's "action" code, and taps on weather locations open the daily
 * forecast.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.adapters.ResortAdapter;
import com.zalvarex.android.Salomon.helpers.APILoadHelper;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.models.DestinationForecast;
import com.zalvarex.android.Salomon.models.ListViewItemModel;
import com.zalvarex.android.Salomon.models.WeatherLocation;
import com.zalvarex.android.Salomon.rest.RestClient;
import com.zalvarex.android.Salomon.rest.dto.DestinationForecastData;
import com.zalvarex.android.Salomon.tasks.APILoadTask;
import com.zalvarex.android.Salomon.ui.fragments.ReportsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResortActivity extends BaseActivity
{
    /**
     * Key under which newIntent stores the AreaModel and onCreate reads it back.
     */
    public static final String   EXTRA_AREA_MODEL        = "areaModel";
    /**
     * Action codes stored as "action" in each link row's dataProvider and switched on in
     * _itemClickListener. 0 opens a fragment inside FragmentLoaderActivity, 1 opens the activity
     * class named under "activity", 3 shows the dial prompt and 7 opens the avalanche bulletin.
     */
    public static final int      ACTION_LOAD_FRAGMENT    = 0;
    public static final int      ACTION_LOAD_ACTIVITY    = 1;
    public static final int      ACTION_DIAL             = 3;
    public static final int      ACTION_LOAD_PDF         = 7;
    
    /**
     * Tag set on the area load task so that onApiLoadComplete handles only this task's response.
     */
    private static final int     API_LOAD_DATA_TYPE      = 0;
    
    private AreaModel            _areaModel;
    /**
     * Raw area reply stored by onApiLoadComplete. _populateList reads its "response" object
     * together with mDestinationForecast, so both must be set before the list is built.
     */
    private JSONObject           _resortData;
    private DestinationForecast  mDestinationForecast;
    
    
    /**
     * onCreate reads areaName, areaId and type from the AreaModel at once, so the activity must be
     * launched with this extra. The AreaModel travels as a Serializable extra.
     */
    public static Intent newIntent(Context context, AreaModel areaModel)
    {
        Intent intent = new Intent(context, ResortActivity.class);
        intent.putExtra(EXTRA_AREA_MODEL, areaModel);
        intent.putExtra("parent", ForecastPeriodActivity.class.getName());
        return intent;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.fragment_resort);
        
        // Precondition: the intent carries the AreaModel under EXTRA_AREA_MODEL, since setTitle
        // and both loads dereference it.
        _areaModel = (AreaModel)getIntent().getSerializableExtra(EXTRA_AREA_MODEL);
        
        setTitle(_areaModel.areaName);
        
        // Only starts the first load. The list is filled later from the forecast callback, not
        // here.
        _loadData();
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        
        // Tracked in onStart, so the pageview is counted each time the screen returns to the
        // foreground, not only on creation.
        GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.AREA_PAGEVIEW);
    }
    
    private void _loadData()
    {
        // Indeterminate and cancelable, from the last two arguments. The dialog stays up across
        // both loads and is dismissed only by the forecast callbacks or onApiLoadError.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.FeedbackBusyLoading), true, true);
        
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                // Cancelling during loading closes the screen instead of leaving an empty list
                // behind.
                finish();
            }
        });
        
        // The area id is sent as a positional parameter and the area type as the named parameter
        // "areaType" of a GET on "areas". For example, areaId 12 and type 2 give the list ["12"]
        // and the map {areaType: "2"}.
        ArrayList<String> paramsList = new ArrayList<String>();
        paramsList.add(String.valueOf(_areaModel.areaId));
        HashMap<String, String> paramsIndex = new HashMap<String, String>();
        paramsIndex.put("areaType", String.valueOf(_areaModel.type));
        _apiLoadTask = APILoadHelper.apiLoadTask("areas", "GET", paramsList, paramsIndex);
        // The activity is its own listener: completion arrives in onApiLoadComplete and failure in
        // onApiLoadError.
        _apiLoadTask.setListener(this);
        _apiLoadTask.setType(API_LOAD_DATA_TYPE);
        _apiLoadTask.execute();
    }
    
    private void _loadForecast()
    {
        // This is the second step and runs only after the area data is stored, so _populateList
        // can read both _resortData and mDestinationForecast.
        RestClient.powderService().getDestinationForecast(
            UserDefaultsHelper.getMainRegionForServer(),
            _areaModel.areaId,
            new retrofit.Callback<DestinationForecastData>()
            {
                @Override
                public void success(DestinationForecastData destinationForecastData, Response response)
                {
                    // The dialog is dismissed here rather than after the area load, so it covers
                    // both requests.
                    if (mProgressDialog != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    
                    mDestinationForecast = destinationForecastData.destinationForecast;
                    
                    _populateList();
                }
                
                @Override
                public void failure(RetrofitError error)
                {
                    if (mProgressDialog != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    
                    // On failure the list is left unfilled and only the error dialog appears.
                    showErrorFeedback();
                }
            });
    }
    
    /**
     * Adds rows in a fixed order: the forecast's resort data row, then the routes, reports,
     * avalanche bulletin, webcams and phone rows, then the forecast section and its weather
     * locations. Called only from the forecast success callback.
     */
    private void _populateList()
    {
        // Stays null when the area response has no "response" object. In that case the loading
        // error is shown, only the forecast's resort data row is added and no adapter is set on
        // the list view.
        JSONObject resortData = null;
        
        try
        {
            // The area payload sits under the "response" key of the raw reply. A reply without it
            // throws here.
            resortData = _resortData.getJSONObject("response");
        }
        catch (JSONException e)
        {
            showErrorFeedback();
        }
        
        ResortAdapter resortAdapter = new ResortAdapter(this);
        
        // mDestinationForecast is assigned just before this method runs, so its resort data row,
        // when present, is the first row.
        if (mDestinationForecast.resortData != null)
        {
            resortAdapter.addItem(mDestinationForecast.resortData);
        }
        
        if (resortData != null)
        {
            // A JSONException here, for example a missing "routesTotal", "avalancheBulletinUrl",
            // "webcams" or "contact", skips every later row. It also skips attaching the adapter
            // at the end, and the loading error is shown.
            try
            {
                int routesTotal = resortData.getInt("routesTotal");
                
                // The routes row appears only when the area has at least one route. A routesTotal
                // of 0 or less omits it.
                if (routesTotal > 0)
                {
                    // The routes row carries an object with id and name. When tapped,
                    // _startActivity reads it with getString, so the next activity receives its
                    // JSON text as the "data" extra.
                    JSONObject data = new JSONObject();
                    data.put("areaId", _areaModel.areaId);
                    data.put("areaName", _areaModel.areaName);
                    
                    ListViewItemModel routesViewItemData = new ListViewItemModel();
                    JSONObject routesItemData = new JSONObject();
                    routesItemData.put("label", getString(R.string.ResortFreerideRoutesTitle));
                    routesItemData.put("data", data);
                    routesItemData.put("action", ResortActivity.ACTION_LOAD_ACTIVITY);
                    routesItemData.put("activity", RoutesAreaActivity.class.getName());
                    
                    // Every link row is a single row. Only the phone row is a double row, and only
                    // it carries a "value".
                    routesViewItemData.type = ResortAdapter.TYPE_RESORT_SINGLE_ITEM;
                    routesViewItemData.dataProvider = routesItemData;
                    resortAdapter.addItem(routesViewItemData);
                }
                
                ListViewItemModel reportsViewItemData = new ListViewItemModel();
                JSONObject reportsItemData = new JSONObject();
                reportsItemData.put("label", getString(R.string.ResortReportsTitle));
                // The bare area id is stored as a number. getString in _startActivity turns it
                // into text, so 12 reaches FragmentLoaderActivity as "12".
                reportsItemData.put("data", _areaModel.areaId);
                reportsItemData.put("action", ResortActivity.ACTION_LOAD_FRAGMENT);
                reportsItemData.put("fragment", ReportsFragment.class.getName());
                
                reportsViewItemData.type = ResortAdapter.TYPE_RESORT_SINGLE_ITEM;
                reportsViewItemData.dataProvider = reportsItemData;
                resortAdapter.addItem(reportsViewItemData);
                
                ListViewItemModel avalancheViewItemData = new ListViewItemModel();
                JSONObject avalancheItemData = new JSONObject();
                avalancheItemData.put("label", getString(R.string.ResortAvalancheBulletinTitle));
                // ACTION_LOAD_PDF sends a tap to _loadPDF, which opens AvalancheBulletinActivity
                // with the URL. The click handler does not read the "activity" value for this
                // action.
                avalancheItemData.put("action", ResortActivity.ACTION_LOAD_PDF);
                avalancheItemData.put("activity", WebsiteActivity.class.getName());
                avalancheItemData.put("data", resortData.getString("avalancheBulletinUrl"));
                
                avalancheViewItemData.type = ResortAdapter.TYPE_RESORT_SINGLE_ITEM;
                avalancheViewItemData.dataProvider = avalancheItemData;
                resortAdapter.addItem(avalancheViewItemData);
                
                JSONArray webcamList = resortData.getJSONArray("webcams");
                
                // An empty webcam array omits the row. The whole array is the row's data and
                // reaches WebcamsActivity as its JSON text through _startActivity.
                if (webcamList != null && webcamList.length() > 0)
                {
                    ListViewItemModel webcamsViewItemData = new ListViewItemModel();
                    JSONObject webcamsItemData = new JSONObject();
                    webcamsItemData.put("label", getString(R.string.ResortWebcamsTitle));
                    webcamsItemData.put("action", ResortActivity.ACTION_LOAD_ACTIVITY);
                    webcamsItemData.put("activity", WebcamsActivity.class.getName());
                    webcamsItemData.put("data", webcamList);
                    
                    webcamsViewItemData.type = ResortAdapter.TYPE_RESORT_SINGLE_ITEM;
                    webcamsViewItemData.dataProvider = webcamsItemData;
                    resortAdapter.addItem(webcamsViewItemData);
                }
                
                JSONObject contactData = resortData.getJSONObject("contact");
                
                // The phone row is optional. A missing key, an empty string or the text "null",
                // which is what a JSON null reads as through getString, all omit it.
                if (contactData.has("sosNumber"))
                {
                    String sosNumber = contactData.getString("sosNumber");
                    
                    if (!sosNumber.equals("") && !sosNumber.equals("null"))
                    {
                        ListViewItemModel sosViewItemData = new ListViewItemModel();
                        JSONObject sosItemData = new JSONObject();
                        sosItemData.put("action", ResortActivity.ACTION_DIAL);
                        // The same string serves for dialling and for display.
                        sosItemData.put("data", sosNumber);
                        sosItemData.put("label", getString(R.string.ResortPhoneTitle));
                        sosItemData.put("value", sosNumber);

                        sosViewItemData.type = ResortAdapter.TYPE_RESORT_DOUBLE_ITEM;
                        sosViewItemData.dataProvider = sosItemData;
                        resortAdapter.addItem(sosViewItemData);
                    }
                }
                
                // The whole DestinationForecast is added as a one-element list under the forecast
                // section title, ahead of the weather locations.
                ArrayList<Object> snowmapItemList = new ArrayList<Object>();
                snowmapItemList.add(mDestinationForecast);
                resortAdapter.addItems(snowmapItemList, getString(R.string.ResortForecastSectionTitle));
                
                List<WeatherLocation> weatherLocationList = mDestinationForecast.weatherLocations;
                // Holds the largest freshSnow among the locations, not their sum. With values 5,
                // 20 and 10 the loop ends at 20, and with no locations it stays 0.
                int snowTotal = 0;
                int length = weatherLocationList.size();
                
                for (int i = 0; i < length; i++)
                {
                    WeatherLocation weatherLocation = weatherLocationList.get(i);
                    snowTotal = Math.max(weatherLocation.freshSnow, snowTotal);
                    resortAdapter.addItem(weatherLocation);
                }
                
                // Set only after every location is added, so the adapter gets the maximum over the
                // full list.
                resortAdapter.setSnowTotal(snowTotal);
                
                ListView resortListView = (ListView)findViewById(R.id.resortListView);
                resortListView.setAdapter(resortAdapter);
                resortListView.setOnItemClickListener(_itemClickListener);
            }
            catch (JSONException e)
            {
                showErrorFeedback();
            }
        }
    }
    
    /**
     * Shared by the parse failure in _populateList, the area load failure and the forecast load
     * failure. It does nothing once the activity is finishing, for example after cancelling the
     * progress dialog has called finish while a request was still running.
     */
    private void showErrorFeedback()
    {
        if (isFinishing())
        {
            return;
        }
        
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.FeedbackErrorLoading);
        // The neutral button has no listener, so it only closes the dialog.
        alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
        alertDialog.show();
    }
    
    @Override
    public void onApiLoadComplete(APILoadTask apiLoadTask, JSONObject response)
    {
        // Responses for other task types are ignored. Storing the area reply and only then
        // requesting the forecast is what makes the two loads run one after the other.
        if (apiLoadTask.getType() == API_LOAD_DATA_TYPE)
        {
            _resortData = response;
            
            _loadForecast();
        }
    }
    
    @Override
    public void onApiLoadError(APILoadTask apiLoadTask)
    {
        // Dismissed here because the forecast load, whose callbacks would otherwise dismiss it,
        // never starts.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
        
        showErrorFeedback();
    }
    
    /**
     * ListViewItemModel rows are dispatched by their "action" code and WeatherLocation rows open
     * the daily forecast. Any other item does nothing when tapped.
     */
    private AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Object object = parent.getItemAtPosition(position);
            
            if (object instanceof ListViewItemModel)
            {
                ListViewItemModel listViewItemModel = (ListViewItemModel)object;
                JSONObject dataProvider = listViewItemModel.dataProvider;
                
                try
                {
                    int action = dataProvider.getInt("action");
                    // Every link row built in _populateList has "data". A JSONException from any
                    // key drops the tap silently.
                    Object data = dataProvider.get("data");
                    
                    switch (action)
                    {
                        case ACTION_LOAD_FRAGMENT:
                        {
                            String className = dataProvider.getString("fragment");
                            String title = dataProvider.getString("label");
                            // The reports row opens FragmentLoaderActivity, passing the fragment
                            // class name and the row label as the title.
                            _startActivity(FragmentLoaderActivity.class, dataProvider, className, title);
                            break;
                        }
                        
                        case ACTION_LOAD_ACTIVITY:
                        {
                            String className = dataProvider.getString("activity");
                            
                            try
                            {
                                // Loads the class named in the row's "activity" value. An unknown
                                // name is ignored and nothing opens.
                                Class<? extends Activity> clazz = (Class<? extends Activity>)Class.forName(className);
                                _startActivity(clazz, dataProvider);
                            }
                            catch (ClassNotFoundException e)
                            {
                            }
                            
                            break;
                        }
                        
                        case ACTION_DIAL:
                        {
                            // For the phone row, data is the number string itself.
                            _dialNumber(data.toString());
                            break;
                        }
                        
                        case ACTION_LOAD_PDF:
                        {
                            _loadPDF(data.toString());
                            break;
                        }
                        
                        default:
                            break;
                    }
                }
                catch (JSONException e)
                {
                }
            }
            else if (object instanceof WeatherLocation) {
                startForecastDaysActivity((WeatherLocation) object);
            }
        }
    };
    
    private void _dialNumber(String number)
    {
        // Removes any "(0)" before building the tel: URI, while the dialog shows the number as
        // given. For example, "+12 (0)34 567" dials "tel:+12 34 567".
        final Uri uri = Uri.parse("tel:" + number.replace("(0)", ""));
        
        new AlertDialog.Builder(this)
            .setTitle(String.format(getString(R.string.CallAlertMessage), number))
            .setMessage(number)
            .setPositiveButton(getString(R.string.CallAlertCallButton),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // ACTION_CALL places the call directly once confirmed, rather than opening
                        // the dialler with the number filled in.
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(intent);
                    }
                })
            .setNegativeButton(getString(R.string.CancelButton),
                new DialogInterface.OnClickListener()
                {
                    // Cancel needs no work, because the dialog closes on either button.
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                })
            .show();
    }
    
    private void _loadPDF(String path)
    {
        // The bulletin is tracked as its own pageview at tap time, separate from the area pageview
        // in onStart.
        GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.AREA_AVALANCHE_BULLETIN_PAGEVIEW);
        Intent intent = new Intent(this, AvalancheBulletinActivity.class);
        intent.putExtra("data", path);
        intent.putExtra("parent", ResortActivity.class.getName());
        startActivity(intent);
    }
    
    private void _startActivity(Class<? extends Activity> clazz, JSONObject dataProvider)
    {
        _startActivity(clazz, dataProvider, null, null);
    }
    
    /**
     * Reads "data" and "weatherRegion" in one try block. No row built in _populateList has
     * "weatherRegion", so that read throws after "data" is already read, and weatherRegion stays
     * an empty string.
     */
    private void _startActivity(Class<? extends Activity> clazz, JSONObject dataProvider, String fragmentName, String fragmentTitle)
    {
        String data = "";
        String weatherRegion = "";
        
        try
        {
            data = dataProvider.getString("data");
            weatherRegion = dataProvider.getString("weatherRegion");
        }
        catch (JSONException e)
        {
        }
        
        Intent intent = new Intent(this, clazz);
        intent.putExtra("parent", ResortActivity.class.getName());
        intent.putExtra("data", data);
        intent.putExtra("weatherRegion", weatherRegion);
        // Only the fragment overload supplies these. The two-argument overload passes null, so
        // neither extra is added.
        if (fragmentName != null)
            intent.putExtra("fragment", fragmentName);
        if (fragmentTitle != null)
            intent.putExtra("title", fragmentTitle);
        startActivity(intent);
    }

    /**
     * Opens the daily forecast for a tapped weather location, using its id, name and elevation.
     */
    private void startForecastDaysActivity(WeatherLocation weatherLocation) {
        Intent intent = ForecastDaysActivity.newIntent(this, weatherLocation.locationId, weatherLocation.name, weatherLocation.elevation);
        startActivity(intent);
    }
    
}
