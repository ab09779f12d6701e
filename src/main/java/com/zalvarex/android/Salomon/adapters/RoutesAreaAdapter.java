/*
 * Lists an area's routes directly from a JSONArray, one row per entry, showing each route's name,
 * a passport badge from passportWaydown and, when both altitudes are given, the vertical drop.
 * getView inflates a row when needed, and _setRouteContent binds it through a view holder cached
 * in the view's tag.
 */
package com.zalvarex.android.Salomon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.helpers.MeasurementHelper;
import com.zalvarex.android.Salomon.ui.views.PassportView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutesAreaAdapter extends ArrayAdapter<JSONObject> {
	private JSONArray _items;

	public RoutesAreaAdapter(Context context, JSONArray items) {
		super(context, 0);

		_items = items;
	}

	@Override
	public int getCount() {
		return _items.length();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = layoutInflater.inflate(R.layout.list_item_routes_area, parent, false);
		}

		_setRouteContent(position, convertView);

		return convertView;
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject json = null;

		try {
			// An index out of range or an entry that is not an object raises JSONException, and
			// null is returned instead.
			json = _items.getJSONObject(position);
		} catch (JSONException e) {}

		return json;
	}

	/**
	 * Show route info.
	 */
	private void _setRouteContent(int position, View convertView) {
		// A JSONException, such as a missing name or passportWaydown, ends binding early, and
		// fields set before it keep their values.
		try {
			RouteItemViewHolder viewHolder = (RouteItemViewHolder)convertView.getTag();

			if (viewHolder == null) {
				viewHolder = new RouteItemViewHolder();

				viewHolder.routeNameTextView = (TextView) convertView.findViewById(R.id.routeNameTextView);
				viewHolder.verticalDropTextView = (TextView) convertView.findViewById(R.id.verticalDropTextView);
				viewHolder.passportView = (PassportView) convertView.findViewById(R.id.passportView);

				convertView.setTag(viewHolder);
			}

			JSONObject json = _items.getJSONObject(position);

			viewHolder.routeNameTextView.setText(json.getString("name"));
			viewHolder.passportView.setPassport(json.getInt("passportWaydown"));
			if (json.has("altitudeEnd") && json.has("altitudeStart")) {
				int altitudeEnd = json.getInt("altitudeEnd");
				int altitudeStart = json.getInt("altitudeStart");

				// Start minus end, so a route from 2500 m down to 1800 m gives 700 before
				// formatting.
				double altitudeDiffMeters = altitudeStart - altitudeEnd;

				String verticalDropSubTitle = getContext().getString(R.string.RouteVerticalDropSubTitle, MeasurementHelper.lengthFromMetersReadable(altitudeDiffMeters));

				viewHolder.verticalDropTextView.setText(verticalDropSubTitle);
				viewHolder.verticalDropTextView.setVisibility(View.VISIBLE);
			} else {
				// Hidden explicitly because a recycled row may still show the drop of its previous
				// route.
				viewHolder.verticalDropTextView.setVisibility(View.GONE);
			}
		} catch (JSONException e) {}
	}

	/**
	 * ViewHolders.
	 */
	public static class RouteItemViewHolder {
		TextView routeNameTextView;
		TextView verticalDropTextView;
		PassportView passportView;
	}
}
