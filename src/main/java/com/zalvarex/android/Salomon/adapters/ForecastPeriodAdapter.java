/*
 * Shows forecast period summaries and resort names taken from JSON, grouped under titled
 * separators. Every row is a ListViewItemModel whose type field picks the layout and whose
 * dataProvider JSON supplies the text. addItems appends a separator marker before a group and
 * records its title by position for getView. Only resort rows are enabled.
 */
package com.zalvarex.android.Salomon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.helpers.LocalizationHelper;
import com.zalvarex.android.Salomon.models.ListViewItemModel;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForecastPeriodAdapter extends ArrayAdapter<ListViewItemModel> {

	public static final int TYPE_FORECAST_PERIOD_ITEM = 0;
	public static final int TYPE_FORECAST_RESORT_ITEM = 1;

	private static final int TYPE_SEPARATOR = 2;
	/**
	 * Evaluates to 3, covering ids 0 to 2; any model type outside that range breaks view
	 * recycling.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	private ArrayList<ListViewItemModel> _items;
	private TreeMap<Integer, String> _separators;

	public static class ForecastPeriodItemViewHolder {
		TextView titleTextView;
		TextView descriptionTextView;
	}

	public ForecastPeriodAdapter(Context context) {
		super(context, 0);

		_items = new ArrayList<ListViewItemModel>();
		_separators = new TreeMap<Integer, String>();
	}

	@Override 
	public int getItemViewType(int position) {
		// The type is taken straight from the model, so callers set it when building items.
		ListViewItemModel model = _items.get(position);
		int type = model.type;

		return type;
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
	public ListViewItemModel getItem(int position) {
		return _items.get(position);
	}

	@Override 
	public long getItemId(int position) {
		return position; 
	}

	@Override 
	public boolean isEnabled(int position) {
		Boolean enabled = true;
		int viewType = getItemViewType(position);

		// Period summaries and separators are both disabled, leaving resort rows as the only
		// selectable ones.
		if (viewType == TYPE_FORECAST_PERIOD_ITEM || viewType == TYPE_SEPARATOR) {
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
				convertView = layoutInflater.inflate(R.layout.forecast_period_list_item, parent, false);
				break;
			case TYPE_FORECAST_RESORT_ITEM :
				convertView = layoutInflater.inflate(R.layout.list_item_forecast_resort, parent, false);
				break;
			case TYPE_SEPARATOR :
				convertView = layoutInflater.inflate(R.layout.list_view_seperator, parent, false);
				break;
			}
		}

		switch (viewType) {
		case TYPE_FORECAST_PERIOD_ITEM :
			try {
				ForecastPeriodItemViewHolder viewHolder = (ForecastPeriodItemViewHolder) convertView.getTag();

				if (viewHolder == null) {
					viewHolder = new ForecastPeriodItemViewHolder();

					viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
					viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);

					convertView.setTag(viewHolder);
				}

				ListViewItemModel model = _items.get(position);
				JSONObject dataProvider = model.dataProvider;

				// powderStatus is used as the index into the PowderStatus string array.
				int status = dataProvider.getInt("powderStatus");
				viewHolder.titleTextView.setText(LocalizationHelper.getStringArray(R.array.PowderStatus, status));
				viewHolder.descriptionTextView.setText(dataProvider.getString("forecastText"));
			} catch (JSONException ex) {
			}
			break;
		case TYPE_FORECAST_RESORT_ITEM :
			try {
				ListViewItemModel model = _items.get(position);
				JSONObject dataProvider = model.dataProvider;
				// Resort rows keep no holder, so the title view is looked up on every bind.
				TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);

				titleTextView.setText(dataProvider.getString("areaName"));

			} catch (JSONException ex) {
			}
			break;
		case TYPE_SEPARATOR :
			// Reads the title stored under this position by addItems.
			String title = _separators.get(position);

			TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			titleTextView.setText(title);
			break;
		}
		
		return convertView;
	}

	/**
	 * Overridden so objects go into _items, the list getCount and getView read, rather than the
	 * superclass's storage; no separator is added.
	 */
	@Override
	public void add(ListViewItemModel object) {
		_items.add(object);
	}

	public void addItems(final ArrayList<ListViewItemModel> items, String title) {
		ListViewItemModel separatorModel = new ListViewItemModel();
		separatorModel.type = TYPE_SEPARATOR;

		// The separator's key is the index it is about to occupy, e.g. 0 for the first group.
		_separators.put(_items.size(), title);
		_items.add(separatorModel);
		_items.addAll(items);
	}
}
