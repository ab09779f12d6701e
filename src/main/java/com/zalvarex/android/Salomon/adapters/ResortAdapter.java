/*
 * Feeds a ListView with a mixed list of resort rows: JSON-backed label rows and label/value rows,
 * a resort info summary, a forecast snow map and weather location rows, split into titled
 * sections. Each row's view type comes from the item's class, or from the type field of a
 * ListViewItemModel. getView first inflates the matching layout when no recycled view is given,
 * then binds the item into it. Callers build the list by appending with addItem and addItems, and
 * addItems records each separator's index so that getView and isEnabled can find it. setSnowTotal
 * stores one total that every weather location row uses as its reference.
 */
package com.zalvarex.android.Salomon.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.helpers.ForecastHelper;
import com.zalvarex.android.Salomon.helpers.MeasurementHelper;
import com.zalvarex.android.Salomon.models.DestinationForecast;
import com.zalvarex.android.Salomon.models.ListViewItemModel;
import com.zalvarex.android.Salomon.models.WeatherLocation;
import com.zalvarex.android.Salomon.rest.dto.ResortData;
import com.zalvarex.android.Salomon.ui.activities.ResortActivity;
import com.zalvarex.android.Salomon.ui.views.ForecastSnowmapView;
import com.zalvarex.android.Salomon.ui.views.SnowExpectationView;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResortAdapter extends ArrayAdapter<Object> {
	/**
	 * Mixed row objects in display order; positions in this list are also the keys of _separators,
	 * which stay valid because the shown methods only append.
	 */
	private ArrayList _items;
	/**
	 * Maps a separator row's position to its section title; filled only by addItems.
	 */
	private TreeMap<Integer, String> _separators;
	/**
	 * Reference total handed to each weather location row's SnowExpectationView; it is read at
	 * bind time, so rows already bound keep the old value until they are bound again.
	 */
	private int mSnowTotal = 0;

	private static final int TYPE_SEPARATOR = 5;
	/**
	 * ListView expects every getItemViewType value to lie between 0 and getViewTypeCount() - 1, so
	 * types 0 to 5 give a count of 6; a new type must fit this range or raise the count.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	public static final int TYPE_RESORT_SINGLE_ITEM = 0;
	public static final int TYPE_RESORT_DOUBLE_ITEM = 1;
	public static final int TYPE_RESORT_INFO_ITEM = 2;
	public static final int TYPE_FORECAST_SNOWMAP_ITEM = 3;
	public static final int TYPE_WEATHER_LOCATION_ITEM = 4;

	public ResortAdapter(Context context) {
		super(context, 0);

		_items = new ArrayList();
		_separators = new TreeMap<>();
	}

	public void setSnowTotal(int snowTotal) {
		mSnowTotal = snowTotal;
	}

	@Override
	public int getItemViewType(int position) {
		// ListViewItemModel rows carry their own type (single, double or separator); the other
		// classes map to fixed types, and any object that is none of the three checked classes is
		// treated as a WeatherLocation, which getView then casts it to.
		Object item = _items.get(position);

		if (item instanceof ListViewItemModel) {
			return ((ListViewItemModel) item).type;
		} else if (item instanceof ResortData) {
			return TYPE_RESORT_INFO_ITEM;
		} else if (item instanceof DestinationForecast) {
			return TYPE_FORECAST_SNOWMAP_ITEM;
		} else {
			return TYPE_WEATHER_LOCATION_ITEM;
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		Boolean enabled = true;

		// Separator rows, found by the positions that addItems recorded, are not clickable; every
		// other row is.
		if (_separators.containsKey(position)) {
			enabled = false;
		}

		return enabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		// Only a fresh view is inflated; a recycled convertView already has the right layout
		// because ListView reuses views per view type.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			switch (type) {
				case TYPE_RESORT_SINGLE_ITEM :
					convertView = layoutInflater.inflate(R.layout.list_item_resort_single, parent, false);
				break;
				case TYPE_RESORT_DOUBLE_ITEM :
					convertView = layoutInflater.inflate(R.layout.list_item_resort_double, parent, false);
				break;
				case TYPE_RESORT_INFO_ITEM :
					convertView = layoutInflater.inflate(R.layout.list_item_resort_info, parent, false);
				break;
				case TYPE_SEPARATOR :
					convertView = layoutInflater.inflate(R.layout.list_view_seperator_light, parent, false);
				break;
				case TYPE_FORECAST_SNOWMAP_ITEM :
					convertView = layoutInflater.inflate(R.layout.list_item_forecast_snowmap, parent, false);
				break;
				case TYPE_WEATHER_LOCATION_ITEM :
					convertView = layoutInflater.inflate(R.layout.list_item_weather_location, parent, false);
				break;
			}
		}

		switch (type) {
			case TYPE_RESORT_SINGLE_ITEM :
				// Any JSONException, such as a missing label key, is caught and the row is
				// returned without its text being set.
				try {
					ListViewItemModel itemModel = (ListViewItemModel)_items.get(position);
					JSONObject json = itemModel.dataProvider;

					TextView labelTextView = (TextView)convertView.findViewById(R.id.labelView);

					labelTextView.setText(json.getString("label"));
				} catch (JSONException e) {}
			break;
			case TYPE_RESORT_DOUBLE_ITEM :
				try {
					ResortDoubleItemViewHolder viewHolder = (ResortDoubleItemViewHolder)convertView.getTag();

					// The holder is cached in the view's tag, so later binds of a recycled row
					// skip the findViewById lookups.
					if (viewHolder == null) {
						viewHolder = new ResortDoubleItemViewHolder();

						viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
						viewHolder.valueTextView = (TextView)convertView.findViewById(R.id.valueTextView);

						convertView.setTag(viewHolder);
					}

					ListViewItemModel itemModel = (ListViewItemModel)_items.get(position);
					JSONObject json = itemModel.dataProvider;

					// The action value picks the value text colour below; a row without an action
					// key throws here and is not bound further.
					int action = json.getInt("action");

					viewHolder.titleTextView.setText(json.getString("label"));
					viewHolder.valueTextView.setText(json.getString("value"));

					// Set special layout features based on the action from the resort-conditions json.
					if (action == ResortActivity.ACTION_DIAL) {
						viewHolder.valueTextView.setTextColor(Color.parseColor("#FF0000"));
					} else {
						// A recycled phone row gets the title's plain colour back.
						viewHolder.valueTextView.setTextColor(viewHolder.titleTextView.getTextColors());
					}
				} catch (JSONException e) {}
			break;
			case TYPE_RESORT_INFO_ITEM :
				ResortData resortData = (ResortData)getItem(position);

				double maxHeightMeters = resortData.areaMaxHeight;
				double minHeightMeters = resortData.areaMinHeight;
				TextView maxHeightTextView = (TextView) convertView.findViewById(R.id.max_height_text_view);
				TextView minHeightTextView = (TextView) convertView.findViewById(R.id.min_height_text_view);
				TextView resortOpenTextView = (TextView) convertView.findViewById(R.id.resort_open_text_view);
				TextView liftsOpenTextView = (TextView) convertView.findViewById(R.id.lifts_open_text_view);

				maxHeightTextView.setText(MeasurementHelper.lengthFromMetersReadable(maxHeightMeters));
				minHeightTextView.setText(MeasurementHelper.lengthFromMetersReadable(minHeightMeters));
				// Shown as open over total; for example, 12 open out of 20 lifts reads 12/20.
				liftsOpenTextView.setText(resortData.elevatorsOpen + "/" + resortData.elevatorsTotal);
				// Only a resortOpen of exactly 1 counts as open; 0 or any other value shows the
				// closed title and colour.
				if (resortData.resortOpen == 1) {
					resortOpenTextView.setText(getContext().getString(R.string.ResortStatusOpenTitle));
					resortOpenTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.resort_info_status_open));
				} else {
					resortOpenTextView.setText(getContext().getString(R.string.ResortStatusClosedTitle));
					resortOpenTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.resort_info_status_closed));
				}
			break;
			case TYPE_FORECAST_SNOWMAP_ITEM:
				DestinationForecast destinationForecast = (DestinationForecast)getItem(position);

				ForecastSnowmapView forecastSnowmapView = (ForecastSnowmapView) convertView.findViewById(R.id.forecast_snowmap_view);
				forecastSnowmapView.setMapData(destinationForecast.snowmapData, destinationForecast.weatherLocations);
			break;
			case TYPE_WEATHER_LOCATION_ITEM:
				WeatherLocation weatherLocation = (WeatherLocation)getItem(position);

				double elevationMeters = weatherLocation.elevation;
				ImageView iconImageView = (ImageView) convertView.findViewById(R.id.icon_image_view);
				TextView titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
				TextView elevationTextView = (TextView) convertView.findViewById(R.id.elevation_text_view);
				SnowExpectationView snowExpectationView = (SnowExpectationView)convertView.findViewById(R.id.snow_expectation_view);

				iconImageView.setImageResource(ForecastHelper.getWeatherLocationTypeDrawableRes(weatherLocation.locationType));
				titleTextView.setText(weatherLocation.name);
				elevationTextView.setText(MeasurementHelper.lengthFromMetersReadable(elevationMeters));
				// Each location's fresh snow is drawn against the same adapter-wide total set
				// through setSnowTotal.
				snowExpectationView.setData(weatherLocation.freshSnow, mSnowTotal);
			break;
			case TYPE_SEPARATOR : {
				// The title is looked up by position, which matches because addItems stored the
				// separator's index at the moment it was appended.
				String separatorTitle = _separators.get(position);

				TextView separatorTextView = (TextView)convertView.findViewById(R.id.titleTextView);

				separatorTextView.setText(separatorTitle);
			}
			break;
		}

		return convertView;
	}

	/**
	 * Add one item.
	 */
	public void addItem(Object item) {
		_items.add(item);
	}

	/**
	 * Add multiple items with one separator.
	 */
	public void addItems(ArrayList<Object> items, String sectionTitle) {
		// The separator is a bare ListViewItemModel whose type alone makes getItemViewType return
		// TYPE_SEPARATOR; it carries no data.
		ListViewItemModel item = new ListViewItemModel();

		item.type = TYPE_SEPARATOR;

		// The key is the separator's index before it is appended: adding a section of 3 items to a
		// list of 4 puts the separator at 4 and the items at 5 to 7.
		_separators.put(_items.size(), sectionTitle);
		_items.add(item);
		_items.addAll(items);
	}

	/**
	 * ViewHolders.
	 */
	public static class ResortDoubleItemViewHolder {
		TextView titleTextView;
		TextView valueTextView;
	}
}
