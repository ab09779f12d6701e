/*
 * Builds a mixed forecast list from objects appended in order through addItem or addItems. Each
 * row's type comes from the object's class, or from the type field when it is a ListViewItemModel,
 * and getView inflates and fills the matching layout. addItems puts a separator marker before a
 * group and records its title in _separators under the separator's position; isEnabled and the
 * separator branch of getView both read that map. The snow total from setSnowTotal is read each
 * time a top-snow row is bound, to scale its snow bar.
 */
package com.zalvarex.android.Salomon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.enums.Measurement;
import com.zalvarex.android.Salomon.helpers.LocalizationHelper;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.models.ForecastTopSnow;
import com.zalvarex.android.Salomon.models.ListViewItemModel;
import com.zalvarex.android.Salomon.models.PowderAlert;
import com.zalvarex.android.Salomon.rest.dto.SnowmapData;
import com.zalvarex.android.Salomon.ui.views.ForecastSnowmapView;
import com.zalvarex.android.Salomon.ui.views.SnowExpectationView;
import com.zalvarex.android.Salomon.utils.DateUtils;

import java.util.ArrayList;
import java.util.TreeMap;

public class ForecastAdapter extends ArrayAdapter<Object> {

	public static final int TYPE_FORECAST_PERIOD_ITEM = 0;
	public static final int TYPE_FORECAST_SNOWMAP_ITEM = 1;
	public static final int TYPE_FORECAST_POWDER_ALERT_ITEM = 2;
	public static final int TYPE_FORECAST_TOP_SNOW_ITEM = 3;
	public static final int TYPE_EMPTY_ITEM = 4;

	private static final int TYPE_SEPARATOR = 5;
	/**
	 * Evaluates to 4 + 2 = 6, covering ids 0 through 5 including the private separator id; a new
	 * view type needs this raised.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_EMPTY_ITEM + 2;

	/**
	 * Untyped list mixing ListViewItemModel markers, SnowmapData, ForecastTopSnow, PowderAlert and
	 * String messages.
	 */
	private ArrayList _items;
	/**
	 * Maps a separator's list position to its title; positions stay valid only because items are
	 * appended, never inserted or removed.
	 */
	private TreeMap<Integer, String> _separators;
	
	private int mSnowTotal = 0;

	public static class TopSnowItemViewHolder {
		ImageView flagImageView;
		TextView titleTextView;
		SnowExpectationView snowExpectationView;
	}

	public ForecastAdapter(Context context) {
		super(context, 0);

		_items = new ArrayList();
		_separators = new TreeMap<Integer, String>();
	}
	
	public void setSnowTotal(int snowTotal) {
		mSnowTotal = snowTotal;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
		Object object = _items.get(position);

		// Models carry their own type id, which is how separators (5) and period rows (0) are
		// recognised.
		if (object instanceof ListViewItemModel) {
			viewType = ((ListViewItemModel) object).type;
		} else {
			if (object instanceof SnowmapData) {
				viewType = TYPE_FORECAST_SNOWMAP_ITEM;
			} else {
				if (object instanceof ForecastTopSnow) {
					viewType = TYPE_FORECAST_TOP_SNOW_ITEM;
				} else if (object instanceof PowderAlert) {
					viewType = TYPE_FORECAST_POWDER_ALERT_ITEM;
				} else {
					// Any other object lands here; getView casts it to String, so only strings
					// belong in this fallback.
					viewType = TYPE_EMPTY_ITEM;
				}
			}
		}

		return viewType;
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

		// Only separator positions are disabled; every other row, including empty-message rows,
		// stays clickable.
		if (_separators.containsKey(position)) {
			enabled = false;
		}

		return enabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);

		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			switch (viewType) {
			case TYPE_FORECAST_PERIOD_ITEM :
				convertView = layoutInflater.inflate(R.layout.list_item_forecast_period, parent, false);
				break;
			case TYPE_FORECAST_SNOWMAP_ITEM :
				convertView = layoutInflater.inflate(R.layout.list_item_forecast_snowmap, parent, false);
				break;
			case TYPE_FORECAST_POWDER_ALERT_ITEM :
				convertView = layoutInflater.inflate(R.layout.list_item_forecast_powder_alert, parent, false);
				break;
			case TYPE_FORECAST_TOP_SNOW_ITEM : 
				convertView = layoutInflater.inflate(R.layout.list_item_forecast_top_snow, parent, false);
				break;
			case TYPE_SEPARATOR :
				convertView = layoutInflater.inflate(R.layout.list_view_seperator, parent, false);
				break;
			case TYPE_EMPTY_ITEM:
				convertView = layoutInflater.inflate(R.layout.list_item_empty, parent, false);
				break;
			}
		}

		switch (viewType) {
		
		
		case TYPE_FORECAST_PERIOD_ITEM :
			TextView valueTextView = (TextView) convertView.findViewById(R.id.value_text_view);
			
			int todayIndex = DateUtils.getWeekDayIndex();
			// The row text comes from the stored forecast-period setting, not from the item at
			// this position.
			int daysAhead = UserDefaultsHelper.getForecastPeriod();
			
			// The first three periods have their own labels, later ones map to week days
			if (daysAhead < 3) {
				valueTextView.setText(LocalizationHelper.getSnowmapsPeriodForIndex(daysAhead));
			} else {
				// Trace: todayIndex 6 and daysAhead 5 give 6 + 4 = 10, which exceeds 7 and wraps
				// to 10 % 7 = 3.
				int nextDayIndex = todayIndex + (daysAhead - 1);
				int weekDaysCount = 7;
				
				// Only values above 7 are wrapped, so a sum of exactly 7 is passed through as 7.
				if (nextDayIndex > 7) {
					nextDayIndex = nextDayIndex % weekDaysCount;
				}
				
				valueTextView.setText(LocalizationHelper.getWeekDayForIndex(nextDayIndex));
			}

			break;
		case TYPE_FORECAST_SNOWMAP_ITEM :
			ForecastSnowmapView forecastSnowmapView = (ForecastSnowmapView) convertView.findViewById(R.id.forecast_snowmap_view);
			ImageView mapLegendImageView = (ImageView) convertView.findViewById(R.id.map_legend_image_view);
			
			SnowmapData snowmapData = (SnowmapData) getItem(position);
			
			forecastSnowmapView.setSnowmapData(snowmapData);
			
			// The legend image is chosen from the current measurement setting on every bind, so a
			// recycled row follows a changed setting.
			if (UserDefaultsHelper.getMeasurement() == Measurement.Metric) {
				mapLegendImageView.setImageResource(R.drawable.map_legend_metric);
			} else {
				mapLegendImageView.setImageResource(R.drawable.map_legend_imperial);
			}
			
			break;
		
		
		case TYPE_FORECAST_TOP_SNOW_ITEM :
			ForecastTopSnow forecastTopSnow = (ForecastTopSnow) getItem(position);			
			TopSnowItemViewHolder viewHolder = (TopSnowItemViewHolder) convertView.getTag();
			if (viewHolder == null) {
				viewHolder = new TopSnowItemViewHolder();

				viewHolder.flagImageView = (ImageView) convertView.findViewById(R.id.flag_image_view);
				viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
				viewHolder.snowExpectationView = (SnowExpectationView) convertView.findViewById(R.id.snow_expectation_view); 

				convertView.setTag(viewHolder);
			}
			
			// Picasso loads the flag asynchronously; targeting the same recycled ImageView
			// replaces any earlier pending request for it.
			Picasso.with(getContext())
				.load(forecastTopSnow.flag)
				.into(viewHolder.flagImageView);
			
			viewHolder.titleTextView.setText(forecastTopSnow.name);
			// The row's snow amount is drawn relative to mSnowTotal, which stays 0 until
			// setSnowTotal is called.
			viewHolder.snowExpectationView.setData(forecastTopSnow.snow, mSnowTotal);
			
			break;
		
		case TYPE_EMPTY_ITEM :
			String errorMessage = (String) getItem(position);			
			TextView emptyText = (TextView) convertView.findViewById(R.id.title_text_view);			
			emptyText.setText(errorMessage);		
			break;
		case TYPE_SEPARATOR :
			// Looked up by the same position key that addItems stored.
			String text = _separators.get(position);
			TextView titleText = (TextView) convertView.findViewById(R.id.titleTextView);
			titleText.setText(text);
			break;
		}

		return convertView;
	}

	/**
	 * Appends without a separator and without notifying the list; the row type is worked out when
	 * the item is read.
	 */
	public void addItem(final Object item){
		_items.add(item);
	}

	public void addItems(final ArrayList<ListViewItemModel> items, String title) {
		ListViewItemModel separatorModel = new ListViewItemModel();
		separatorModel.type = TYPE_SEPARATOR;

		// The key is the index the separator is about to take: with 3 items already present it
		// goes to 3 and its group starts at 4. Neither add method calls notifyDataSetChanged.
		_separators.put(_items.size(), title);
		_items.add(separatorModel);
		_items.addAll(items);
	}
}
