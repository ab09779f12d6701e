/*
 * Shows the detail list for one ski area. It reads the AreaModel argument, sends a GET to the
 * "areas" endpoint through an APILoadTask, and when that completes it requests the destination
 * forecast through the REST service. _populateList builds the rows only after both results are
 * stored in _resortData and mDestinationForecast. Each navigation row holds a JSONObject whose
 * integer "action" selects, on tap, one of four targets: a fragment host, an activity named by
 * class, a call confirmation dialog or the avalanche bulletin screen. Weather location rows open
 * the forecast days screen instead.
 */
package com.zalvarex.android.Salomon.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseFragment;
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
import com.zalvarex.android.Salomon.ui.activities.AvalancheBulletinActivity;
import com.zalvarex.android.Salomon.ui.activities.ForecastDaysActivity;
import com.zalvarex.android.Salomon.ui.activities.FragmentLoaderActivity;
import com.zalvarex.android.Salomon.ui.activities.ResortActivity;
import com.zalvarex.android.Salomon.ui.activities.RoutesAreaActivity;
import com.zalvarex.android.Salomon.ui.activities.WebcamsActivity;
import com.zalvarex.android.Salomon.ui.activities.WebsiteActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResortFragment extends BaseFragment
{
	/**
	 * Action codes stored under the "action" key of each row's JSON; _itemClickListener switches
	 * on them, so any new row kind needs a matching case there.
	 */
	public static final int ACTION_LOAD_FRAGMENT = 0;
	public static final int ACTION_LOAD_ACTIVITY = 1;
	public static final int ACTION_DIAL          = 3;
	public static final int ACTION_LOAD_PDF      = 7;

	/**
	 * Bundle key written by newInstance and read back in onViewCreated.
	 */
	private static final String ARGS_AREA_MODEL = "areaModel";

	/**
	 * Raw result of the area GET, set in onApiLoadComplete; _populateList reads its "response"
	 * object.
	 */
	private JSONObject _resortData;
	private AreaModel _areaModel;
	/**
	 * Set only by the forecast success callback; supplies the resort row, the forecast section
	 * item and the weather locations.
	 */
	private DestinationForecast mDestinationForecast;

	/**
	 * Passing the area through the arguments Bundle lets the framework restore it when it
	 * recreates the fragment.
	 */
	public static ResortFragment newInstance(AreaModel areaModel)
	{
		ResortFragment fragment = new ResortFragment();
		Bundle         args     = new Bundle();
		args.putSerializable(ResortFragment.ARGS_AREA_MODEL, areaModel);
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
		return inflater.inflate(R.layout.fragment_resort, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Without arguments no title is set and no request starts, so the screen stays empty.
		if (this.getArguments() != null) {
			this._areaModel = (AreaModel) this.getArguments().get(ResortFragment.ARGS_AREA_MODEL);
			this.setTitle(this._areaModel.areaName);
			this._loadData();
		}
	}

	/**
	 * BaseFragment Methods
	 */

	@Override
	public void onStart()
	{
		super.onStart();

		GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.AREA_PAGEVIEW);
	}

	/**
	 * Private Methods
	 */

	private void _loadData()
	{
		// Indeterminate and cancelable (the last two flags); the dialog is kept in the field
		// inherited from BaseFragment.
		_progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.FeedbackBusyLoading), true, true);

		// The area id goes in the positional list and the type in the named map, e.g. areaId 42
		// and type 1 give ["42"] and {areaType: "1"}.
		ArrayList<String> paramsList = new ArrayList<String>();
		paramsList.add(String.valueOf(_areaModel.areaId));

		HashMap<String, String> paramsIndex = new HashMap<String, String>();
		paramsIndex.put("areaType", String.valueOf(_areaModel.type));

		_apiLoadTask = APILoadHelper.apiLoadTask("areas", "GET", paramsList, paramsIndex);
		// With this fragment as listener, the result arrives in onApiLoadComplete or
		// onApiLoadError.
		_apiLoadTask.setListener(this);
		_apiLoadTask.execute();
	}

	private void _loadForecast()
	{
		// Uses the stored main region and this area's id; only a successful response leads to
		// _populateList, and a failure leaves the list unbuilt behind an error alert.
		RestClient.powderService().getDestinationForecast(UserDefaultsHelper.getMainRegionForServer(), _areaModel.areaId, new Callback<DestinationForecastData>() //forecast
		{
			@Override
			public void success(DestinationForecastData destinationForecastData, Response response)
			{
				mDestinationForecast = destinationForecastData.destinationForecast;
				_populateList();
			}

			@Override
			public void failure(RetrofitError error)
			{
				showErrorAlert();
			}
		});
	}

	/**
	 * Rows are added in a fixed order: resort, routes (only if routesTotal > 0), reports,
	 * avalanche bulletin, webcams (if any), SOS number (if present), forecast section, then
	 * weather locations. Any missing key throws JSONException and skips the rest of the try block.
	 * The adapter is attached only at its end, so in that case the list stays empty and the loading
	 * error is shown.
	 */
	private void _populateList()
	{
		// The forecast callback can arrive after the fragment has left its activity; without a
		// context no adapter can be built.
		if (this.getActivity() == null) {
			return;
		}

		JSONObject resortData = null;
		try {
			// If "response" is missing, resortData stays null, no adapter is attached at all and the
			// loading error is shown.
			resortData = _resortData.getJSONObject("response");
		} catch (JSONException e) {
			showErrorAlert();
		}

		ResortAdapter resortAdapter = new ResortAdapter(this.getActivity());

		//add resort
		if (mDestinationForecast.resortData != null) {
			resortAdapter.addItem(mDestinationForecast.resortData);
		}

		if (resortData != null) {
			try {
				// getInt throws when the key is missing, which ends the whole block before the
				// adapter is attached.
				int routesTotal = resortData.getInt("routesTotal");
				if (routesTotal > 0) {
					// The routes screen gets both id and name; _startActivity reads this object
					// with getString, so it arrives as its JSON text.
					JSONObject data = new JSONObject();
					data.put("areaId", _areaModel.areaId);
					data.put("areaName", _areaModel.areaName);

					ListViewItemModel routesViewItemData = new ListViewItemModel();
					JSONObject        item               = new JSONObject();
					item.put("label", this.getString(R.string.ResortFreerideRoutesTitle));
					item.put("data", data);
					item.put("action", ResortFragment.ACTION_LOAD_ACTIVITY);
					item.put("activity", RoutesAreaActivity.class.getName());

					// Navigation rows are single rows. Only the SOS row is a double row, and it also
					// carries a "value" field.
					routesViewItemData.type = ResortAdapter.TYPE_RESORT_SINGLE_ITEM;
					routesViewItemData.dataProvider = item;
					resortAdapter.addItem(routesViewItemData);
				}

				ListViewItemModel reportsViewItemData = new ListViewItemModel();
				JSONObject        item                = new JSONObject();
				item.put("label", this.getString(R.string.ResortReportsTitle));
				// A plain id, passed on by _startActivity as a string such as "42".
				item.put("data", _areaModel.areaId);
				item.put("action", ResortFragment.ACTION_LOAD_FRAGMENT);
				// The click handler sends this class name as the "fragment" extra to
				// FragmentLoaderActivity and the label as its title.
				item.put("fragment", ReportsFragment.class.getName());

				reportsViewItemData.type = ResortAdapter.TYPE_RESORT_SINGLE_ITEM;
				reportsViewItemData.dataProvider = item;
				resortAdapter.addItem(reportsViewItemData);

				ListViewItemModel avalancheViewItemData = new ListViewItemModel();
				JSONObject        avalancheItem         = new JSONObject();
				avalancheItem.put("label", this.getString(R.string.ResortAvalancheBulletinTitle));
				// The click handler sends this action to _loadPDF with the URL from "data".
				avalancheItem.put("action", ResortFragment.ACTION_LOAD_PDF);
				avalancheItem.put("activity", WebsiteActivity.class.getName());
				avalancheItem.put("data", resortData.getString("avalancheBulletinUrl"));

				avalancheViewItemData.type = ResortAdapter.TYPE_RESORT_SINGLE_ITEM;
				avalancheViewItemData.dataProvider = avalancheItem;
				resortAdapter.addItem(avalancheViewItemData);

				// An empty array only skips the webcam row; the later rows are still added.
				JSONArray webcamList = resortData.getJSONArray("webcams");
				if (webcamList != null && webcamList.length() > 0) {
					ListViewItemModel viewItemData  = new ListViewItemModel();
					JSONObject        webcamsItem   = new JSONObject();
					webcamsItem.put("label", this.getString(R.string.ResortWebcamsTitle));
					webcamsItem.put("action", ResortFragment.ACTION_LOAD_ACTIVITY);
					webcamsItem.put("activity", WebcamsActivity.class.getName());
					// The whole array is stored, and _startActivity passes it on as its JSON text.
					webcamsItem.put("data", webcamList);

					viewItemData.type = ResortAdapter.TYPE_RESORT_SINGLE_ITEM;
					viewItemData.dataProvider = webcamsItem;
					resortAdapter.addItem(viewItemData);
				}

				JSONObject contactData = resortData.getJSONObject("contact");
				// A JSON null reads back through getString as the text "null", so the check below
				// drops it along with the empty string.
				String     sosNumber   = contactData.getString("sosNumber");
				if (!sosNumber.equals("") && !sosNumber.equals("null")) {
					ListViewItemModel contactViewItemData = new ListViewItemModel();
					JSONObject        contactItemData     = new JSONObject();
					contactItemData.put("action", ResortFragment.ACTION_DIAL);
					// "data" is what a tap dials through _dialNumber.
					contactItemData.put("data", sosNumber);
					contactItemData.put("label", this.getString(R.string.ResortPhoneTitle));
					contactItemData.put("value", sosNumber);

					contactViewItemData.type = ResortAdapter.TYPE_RESORT_DOUBLE_ITEM;
					contactViewItemData.dataProvider = contactItemData;
					resortAdapter.addItem(contactViewItemData);
				}

				//forecast section : mDestinationForecast
				ArrayList<Object> snowmapItemList = new ArrayList<Object>();
				// The forecast object becomes a section of one item under its own title.
				snowmapItemList.add(mDestinationForecast);
				resortAdapter.addItems(snowmapItemList, this.getString(R.string.ResortForecastSectionTitle));

				//add weather locations.
				List<WeatherLocation> weatherLocationList = mDestinationForecast.weatherLocations;
				// Largest fresh snow across locations, starting at 0: values 5, 12 and 0 give 12,
				// and an empty list gives 0.
				int          snowTotal           = 0;
				int          length              = weatherLocationList.size();
				WeatherLocation location;
				for (int i = 0 ; i < length ; i++) {
					location = weatherLocationList.get(i);
					snowTotal = Math.max(location.freshSnow, snowTotal);
					resortAdapter.addItem(location);
				}

				// Set after all locations are added, once the maximum is known.
				resortAdapter.setSnowTotal(snowTotal);

				ListView resortListView = (ListView) this.getView().findViewById(R.id.resortListView);
				resortListView.setAdapter(resortAdapter);
				// The click listener is attached together with the adapter, so taps are handled
				// only once the list has been fully built.
				resortListView.setOnItemClickListener(this._itemClickListener);
			} catch (JSONException e) {
				showErrorAlert();
			}

		}
	}

	/**
	 * APILoadTask.Listener Methods
	 */
	@Override
	public void onApiLoadComplete(APILoadTask apiLoadTask, JSONObject result)
	{
		super.onApiLoadComplete(apiLoadTask, result);
		// Stored before the forecast request so that _populateList has both results when the
		// forecast callback runs.
		_resortData = result;
		this._loadForecast();
	}
	
	@Override
	public void onApiLoadError(APILoadTask apiLoadTask)
	{
		super.onApiLoadError(apiLoadTask);
		// The forecast is never requested on this path, so the list stays empty.
		this.showErrorAlert();
	}


	/**
	 * Getters
	 */
	public AreaModel getAreaModel()
	{
		// Null until onViewCreated has read the arguments.
		return _areaModel;
	}


	/**
	 * OnItemClickListener
	 */
	private AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener()
	{
		// Routes a tap by item type: JSON rows by their "action", weather locations to the
		// forecast screen; other items, such as the resort and forecast rows, do nothing.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Object obj = parent.getItemAtPosition(position);
			if (obj instanceof ListViewItemModel) {
				ListViewItemModel     listViewItemModel = (ListViewItemModel) obj;
				final JSONObject dataProvider      = listViewItemModel.dataProvider;
				try {
					// Both keys are read before the switch, so a row missing either one throws,
					// and the catch below turns the tap into a no-op.
					final int  action = dataProvider.getInt("action");
					final Object data   = dataProvider.get("data");
					switch (action) {
						case ResortFragment.ACTION_LOAD_FRAGMENT: {
							String fragmentName  = dataProvider.getString("fragment");
							String fragmentTitle = dataProvider.getString("label");
							// The whole row JSON is passed so that _startActivity can pull out
							// "data".
							_startActivity(FragmentLoaderActivity.class, dataProvider, fragmentName, fragmentTitle);
							break;
						}

						case ResortFragment.ACTION_LOAD_ACTIVITY: {
							String className = dataProvider.getString("activity");
							try {
								@SuppressWarnings("unchecked")
								Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(className);
								_startActivity(clazz, dataProvider);
							} catch (ClassNotFoundException e) {
							}
							break;
						}

						case ResortFragment.ACTION_DIAL:
							_dialNumber(data.toString());
							break;

						case ResortFragment.ACTION_LOAD_PDF:
							_loadPDF(data.toString());
							break;

						default:
					}

				} catch (JSONException e) {
				}
			} else if (obj instanceof WeatherLocation) {
				WeatherLocation location = (WeatherLocation)obj;
				startForecastDaysActivity(location);
			}
		}
	};


	/**
	 * Target Methods
	 */
	private void _dialNumber(String number)
	{
		// Drops the "(0)" part before building the tel: URI, e.g. "+41 (0)27 123" becomes "+41 27
		// 123", while the dialog still shows the number as given.
		final Uri uri = Uri.parse("tel:" + number.replace("(0)", ""));

		AlertDialog.Builder alert = new AlertDialog.Builder(this.getActivity());
		alert.setTitle(String.format(getString(R.string.CallAlertMessage), number));
		alert.setMessage(number);
		alert.setPositiveButton(getString(R.string.CallAlertCallButton), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				/** Call the emergency number specified for the correspondent ski resort */
				Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
				// ACTION_CALL places the call directly rather than opening the dialer, which needs
				// the CALL_PHONE permission.
				startActivity(callIntent);
			}
		});

		// An empty listener is enough, since the dialog closes itself when a button is clicked.
		alert.setNegativeButton(getString(R.string.CancelButton), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});

		alert.show();
	}

	private void _loadPDF(String url)
	{
		// Counts a bulletin pageview on each open.
		GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.AREA_AVALANCHE_BULLETIN_PAGEVIEW);

		Intent intent = new Intent(getActivity(), AvalancheBulletinActivity.class);
		intent.putExtra("data", url);
		intent.putExtra("parent", ResortActivity.class.getName());
		startActivity(intent);
	}


	/**
	 * More Target Methods.
	 */
	private void _startActivity(Class<? extends Activity> activity, JSONObject dataProvider)
	{
		// Null name and title leave out the "fragment" and "title" extras.
		_startActivity(activity, dataProvider, null, null);
	}

	private void _startActivity(Class<? extends Activity> activity, JSONObject dataProvider, String fragmentName, String fragmentTitle)
	{
		// The defaults survive a missing key; if "data" is read and "weatherRegion" is missing,
		// data keeps its value and weatherRegion stays "".
		String data          = "";
		String weatherRegion = "";

		try {
			data = dataProvider.getString("data");
			// No row built in _populateList sets "weatherRegion", so this extra is sent as the
			// empty string.
			weatherRegion = dataProvider.getString("weatherRegion");
		} catch (JSONException e) {
		}

		Intent intent = new Intent(getActivity(), activity);
		intent.putExtra("parent", ResortActivity.class.getName());
		intent.putExtra("data", data);
		intent.putExtra("weatherRegion", weatherRegion);
		if (fragmentName != null) {
			intent.putExtra("fragment", fragmentName);
		}
		if (fragmentTitle != null) {
			intent.putExtra("title", fragmentTitle);
		}

		startActivity(intent);
	}

	private void startForecastDaysActivity(WeatherLocation location) {
		// Only the location's id, name and elevation go to the forecast days screen.
		Intent intent = ForecastDaysActivity.newIntent(getActivity(),
				location.locationId,
				location.name,
				location.elevation);
		startActivity(intent);
	}

}
