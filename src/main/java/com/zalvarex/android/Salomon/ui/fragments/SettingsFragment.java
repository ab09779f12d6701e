/*
 * Builds the settings screen as a fixed seven-row list: three rows that open other activities, a
 * "Notifications" separator, and three switch rows for push notification topics. _populateList
 * creates the row models, seeds each switch from the value stored in UserDefaultsHelper, and hands
 * the models to SettingsAdapter. One click listener dispatches on each row's action key.
 * Navigation rows start an activity with MainActivity named as parent. Switch rows flip the model,
 * refresh the list, store the new value and forward it to PushManager, so the stored preference
 * and the push setting change together.
 */
package com.zalvarex.android.Salomon.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseFragment;
import com.zalvarex.android.Salomon.adapters.SettingsAdapter;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.managers.PushManager;
import com.zalvarex.android.Salomon.models.SimpleListViewItemModel;
import com.zalvarex.android.Salomon.ui.activities.MainActivity;
import com.zalvarex.android.Salomon.ui.activities.MeasurementActivity;
import com.zalvarex.android.Salomon.ui.activities.RegionsActivity;
import com.zalvarex.android.Salomon.ui.activities.ResortsManageActivity;

import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends BaseFragment {

	/**
	 * Action keys identify rows independently of their position; the click listener compares
	 * against these strings, so each key must be unique.
	 */
	private static final String LIST_VIEW_ITEM_ACTION_REGIONS = "actionRegions";
	private static final String LIST_VIEW_ITEM_ACTION_RESORTS_MANAGER = "actionResortsManager";
	private static final String LIST_VIEW_ITEM_ACTION_MEASUREMENT = "actionMeasurement";

	/**
	 * Unlike the navigation keys, these three are public, so code outside this class can refer to
	 * the switch rows.
	 */
	public static final String LIST_VIEW_ITEM_ACTION_POWDER_ALERT = "actionPowderAlert";
    public static final String LIST_VIEW_ITEM_ACTION_FREESKI_TV = "actionFreeskiTv";
    public static final String LIST_VIEW_ITEM_ACTION_ACTIVITY = "actionActivity";

	private SettingsAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTitle(R.string.SettingsTitle);

		_populateList();
	}

	@Override
	public void onStart() {
		super.onStart();

		GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.SETTINGS_PAGEVIEW);
	}

	private void _populateList() {
		// The last argument is the row's selected state: navigation rows always start unselected,
		// and only switch rows read a stored preference.
		SimpleListViewItemModel regionsSimpleListViewItemModel = new SimpleListViewItemModel(getString(R.string.SettingsRegionsTitle), LIST_VIEW_ITEM_ACTION_REGIONS, SettingsAdapter.TYPE_SETTINGS_ITEM, false);
		SimpleListViewItemModel resortsSimpleListViewItemModel = new SimpleListViewItemModel(getString(R.string.SettingsManageResortsTitle), LIST_VIEW_ITEM_ACTION_RESORTS_MANAGER, SettingsAdapter.TYPE_SETTINGS_ITEM, false);
		SimpleListViewItemModel measurementSimpleListViewItemModel = new SimpleListViewItemModel(getString(R.string.SettingsMeasurementTitle), LIST_VIEW_ITEM_ACTION_MEASUREMENT, SettingsAdapter.TYPE_SETTINGS_ITEM, false);

		// The separator's action is null; it serves only as a visual heading above the switch
		// rows.
		SimpleListViewItemModel separatorSimpleListViewItemModel = new SimpleListViewItemModel("Notifications", null, SettingsAdapter.TYPE_SETTINGS_SEPARATOR, false);
		SimpleListViewItemModel powderAlertSimpleListViewItemModel = new SimpleListViewItemModel("Powder alert", LIST_VIEW_ITEM_ACTION_POWDER_ALERT, SettingsAdapter.TYPE_SETTINGS_SWITCH_ITEM, UserDefaultsHelper.getPushPowderAlertEnabled());
		SimpleListViewItemModel freeskiTvSimpleListViewItemModel = new SimpleListViewItemModel("Freeski TV episode", LIST_VIEW_ITEM_ACTION_FREESKI_TV, SettingsAdapter.TYPE_SETTINGS_SWITCH_ITEM, UserDefaultsHelper.getPushFreeskiTVEnabled());
		SimpleListViewItemModel activitySimpleListViewItemModel = new SimpleListViewItemModel("Comments", LIST_VIEW_ITEM_ACTION_ACTIVITY, SettingsAdapter.TYPE_SETTINGS_SWITCH_ITEM, UserDefaultsHelper.getPushActivityEnabled());

		// Arrays.asList gives a fixed-size list, and the order of the arguments is the order of
		// the rows on screen.
		List<SimpleListViewItemModel> models = Arrays.asList(regionsSimpleListViewItemModel,
				resortsSimpleListViewItemModel,
				measurementSimpleListViewItemModel,
				separatorSimpleListViewItemModel,
				powderAlertSimpleListViewItemModel,
				freeskiTvSimpleListViewItemModel,
				activitySimpleListViewItemModel);

		mAdapter = new SettingsAdapter(getActivity(), models);

		ListView settingsListView = (ListView) getView().findViewById(R.id.settingsListView);
		settingsListView.setAdapter(mAdapter);
		settingsListView.setOnItemClickListener(_itemClickListener);
	}

	private AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listView, View view, int position, long rowId) {
			// The model is looked up through the list view, so dispatch depends on the row's
			// action key rather than its position.
			SimpleListViewItemModel listViewItemModel = (SimpleListViewItemModel) listView.getItemAtPosition(position);

			String action = listViewItemModel.getAction();

			if (action.equals(LIST_VIEW_ITEM_ACTION_REGIONS)) {
				_startRegionsActivity();

			} else if (action.equals(LIST_VIEW_ITEM_ACTION_RESORTS_MANAGER)) {
				_startResortsManageActivity();

			} else if (action.equals(LIST_VIEW_ITEM_ACTION_MEASUREMENT)) {
				_startMeasurementActivity();

			} else if (action.equals(LIST_VIEW_ITEM_ACTION_POWDER_ALERT)) {
				// Flipping the model first means the refresh, the stored preference and the
				// PushManager call all read the new value; for example, a switch that was on is
				// redrawn off, stored as false and sent as false.
				listViewItemModel.setSelected(!listViewItemModel.getSelected());
				mAdapter.notifyDataSetChanged();
				UserDefaultsHelper.setPushPowderAlertEnabled(listViewItemModel.getSelected());
				PushManager.setPowderAlertEnabled(listViewItemModel.getSelected());

			} else if (action.equals(LIST_VIEW_ITEM_ACTION_FREESKI_TV)) {
                listViewItemModel.setSelected(!listViewItemModel.getSelected());
                mAdapter.notifyDataSetChanged();
                UserDefaultsHelper.setPushFreeskiTVEnabled(listViewItemModel.getSelected());
				PushManager.setFreeskiTVEnabled(listViewItemModel.getSelected());

			} else if (action.equals(LIST_VIEW_ITEM_ACTION_ACTIVITY)) {
				listViewItemModel.setSelected(!listViewItemModel.getSelected());
				mAdapter.notifyDataSetChanged();
				UserDefaultsHelper.setPushActivityEnabled(listViewItemModel.getSelected());
				PushManager.setActivityEnabled(listViewItemModel.getSelected());
			}
		}
	};

	/**
	 * Each navigation helper passes MainActivity's class name under "parent", so the opened
	 * activity receives the same parent whichever screen hosts this fragment.
	 */
	private void _startRegionsActivity() {
		Intent intent = new Intent(getActivity(), RegionsActivity.class);
		intent.putExtra("parent", MainActivity.class.getName());
		getActivity().startActivity(intent);
	}

	private void _startResortsManageActivity() {
		Intent intent = new Intent(getActivity(), ResortsManageActivity.class);
		intent.putExtra("parent", MainActivity.class.getName());
		getActivity().startActivity(intent);
	}

	private void _startMeasurementActivity() {
		Intent intent = new Intent(getActivity(), MeasurementActivity.class);
		intent.putExtra("parent", MainActivity.class.getName());
		getActivity().startActivity(intent);
	}
}
