/*
 * Lists forecast days, one row per day with four day-part columns, under titled separators.
 * addItems appends a separator marker followed by a group of days, each a list of ForecastDayPart,
 * and records the separator's position and title in mSeparators for isEnabled and getView. getView
 * keeps the four column layouts in a holder and passes each part to setContent, which fills that
 * column's views and colours them from temperature, wind warning, weather symbol and the snow
 * amount scaled by the snow total given to the constructor.
 */
package com.zalvarex.android.Salomon.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.helpers.ForecastHelper;
import com.zalvarex.android.Salomon.helpers.LocalizationHelper;
import com.zalvarex.android.Salomon.helpers.MeasurementHelper;
import com.zalvarex.android.Salomon.models.ForecastDayPart;
import com.zalvarex.android.Salomon.models.ListViewItemModel;
import com.zalvarex.android.Salomon.ui.views.SnowExpectationView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ForecastDaysAdapter extends ArrayAdapter<Object> {
	
	private static final int TYPE_FORECAST_DAY_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * Two view types, ids 0 and 1.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
	
	/**
	 * Untyped list holding ListViewItemModel separator markers and List<ForecastDayPart> day
	 * entries.
	 */
	private ArrayList mItems;
	private TreeMap<Integer, String> mSeparators;
	/**
	 * Fixed at construction; every snow bar in every column is scaled against it.
	 */
	private int mSnowTotal;

	public static class ForecastDayItemViewHolder {
		LinearLayout dayPart0;
		LinearLayout dayPart1;
		LinearLayout dayPart2;
		LinearLayout dayPart3;
	}

	public ForecastDaysAdapter(Context context, int snowTotal) {
		super(context, 0);

		mItems = new ArrayList();
		mSeparators = new TreeMap<Integer, String>();
		mSnowTotal = snowTotal;
	}

	public void addItems(final List<List<ForecastDayPart>> items, String title) {
		ListViewItemModel separatorModel = new ListViewItemModel();
		separatorModel.type = TYPE_SEPARATOR;

		// The separator takes index mItems.size() before the append, so its key matches its final
		// position.
		mSeparators.put(mItems.size(), title);
		mItems.add(separatorModel);
		mItems.addAll(items);
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
		Object object = mItems.get(position);

		if (object instanceof ListViewItemModel) {
			viewType = ((ListViewItemModel) object).type;
		} else {
			// Anything that is not a marker is treated as a day; getView casts it to
			// List<ForecastDayPart>.
			viewType = TYPE_FORECAST_DAY_ITEM;
		}

		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		Boolean enabled = true;

		// Separator rows cannot be selected; day rows can.
		if (mSeparators.containsKey(position)) {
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
				case TYPE_FORECAST_DAY_ITEM :
					convertView = layoutInflater.inflate(R.layout.list_item_forecast_day, parent, false);
					break;
				case TYPE_SEPARATOR :
					convertView = layoutInflater.inflate(R.layout.list_view_seperator_light, parent, false);
					break;
			}
		}

		switch (viewType) {
			case TYPE_FORECAST_DAY_ITEM :
				
				ForecastDayItemViewHolder viewHolder = (ForecastDayItemViewHolder) convertView.getTag();

				if (viewHolder == null) {
					viewHolder = new ForecastDayItemViewHolder();

					viewHolder.dayPart0 = (LinearLayout) convertView.findViewById(R.id.day_part_0);
					viewHolder.dayPart1 = (LinearLayout) convertView.findViewById(R.id.day_part_1);
					viewHolder.dayPart2 = (LinearLayout) convertView.findViewById(R.id.day_part_2);
					viewHolder.dayPart3 = (LinearLayout) convertView.findViewById(R.id.day_part_3);

					convertView.setTag(viewHolder);
				}
				
				// Each day list must hold at least four parts, since indexes 0 to 3 are read
				// below.
				List<ForecastDayPart> forecastDayPartList = (List<ForecastDayPart>) mItems.get(position);
				TextView dayShortTextView = (TextView) convertView.findViewById(R.id.day_short_text_view);
				// The position counts the separator row at position 0, so the first day (today) is
				// position 1.
				dayShortTextView.setText(LocalizationHelper.getShortWeekDayForDaysAfterToday(position - 1));
				
				// The first argument is the part's index, which setContent uses for the label name
				// and to pick night icons.
				setContent(0, viewHolder.dayPart0, forecastDayPartList.get(0));
				setContent(1, viewHolder.dayPart1, forecastDayPartList.get(1));
				setContent(2, viewHolder.dayPart2, forecastDayPartList.get(2));
				setContent(3, viewHolder.dayPart3, forecastDayPartList.get(3));

				break;
			case TYPE_SEPARATOR :
				String separatorTitle = mSeparators.get(position);
				TextView titleText = (TextView) convertView.findViewById(R.id.titleTextView);
				titleText.setText(separatorTitle);
				break;
		}

		return convertView;
	}
	
	private void setContent(int type, LinearLayout targetView, ForecastDayPart forecastDayPart) {
		// The icon font from assets is applied to the symbol and wind direction views, whose text
		// is glyphs returned by ForecastHelper.
		Typeface weatherIconTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/weathericons-regular-webfont.ttf");
		TextView dayPartNameTextView = (TextView) targetView.findViewById(R.id.day_part_name_text_view);
		TextView weatherSymbolTextView = (TextView) targetView.findViewById(R.id.weather_symbol_text_view);
		TextView temperatureTextView = (TextView) targetView.findViewById(R.id.temperature_text_view);
		LinearLayout windView = (LinearLayout) targetView.findViewById(R.id.wind_view);
		TextView windDirectionTextView = (TextView) targetView.findViewById(R.id.wind_direction_text_view);
		TextView windSpeedTextView = (TextView) targetView.findViewById(R.id.wind_speed_text_view);
		SnowExpectationView snowExpectationView = (SnowExpectationView) targetView.findViewById(R.id.snow_expectation_view);
		
		weatherSymbolTextView.setTypeface(weatherIconTypeface);
		windDirectionTextView.setTypeface(weatherIconTypeface);
		
		// Symbol and temperature share one colour derived from the part's temperature.
		int textColor = ForecastHelper.getTemperatureColor(forecastDayPart.temperature);
		weatherSymbolTextView.setTextColor(textColor);
		temperatureTextView.setTextColor(textColor);
		
		// Only the value 1 counts as a warning. Both branches set background and both text
		// colours, so a recycled column never keeps the previous day's warning styling.
		if (forecastDayPart.windWarning == 1) {
			windView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.forecast_wind_warning_bg_color));
			windDirectionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.forecast_wind_warning_text_color));
			windSpeedTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.forecast_wind_warning_text_color ));
		} else {
			windView.setBackgroundColor(Color.TRANSPARENT);
			windDirectionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.forecast_default_text_color));
			windSpeedTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.forecast_default_text_color ));
		}
										
		// The label is found by resource name, e.g. index 2 gives "ForecastDayPart2".
		dayPartNameTextView.setText(LocalizationHelper.getStringByName("ForecastDayPart" + type));
		// Turned a quarter turn counter-clockwise so the label reads vertically beside the column.
		dayPartNameTextView.setRotation(-90);
		
		// Day parts 2 and 3 are night parts
		if (type == 2 || type == 3) {
			weatherSymbolTextView.setText(ForecastHelper.getWeatherNightIcon(forecastDayPart.weatherSymbol));
		} else {
			weatherSymbolTextView.setText(ForecastHelper.getWeatherIcon(forecastDayPart.weatherSymbol));
		}
		
		temperatureTextView.setText(MeasurementHelper.temperatureFromCelsiusReadable(forecastDayPart.temperature));
		windDirectionTextView.setText(ForecastHelper.getWindIcon());
		// The wind glyph is turned half a turn past the reported direction, e.g. 90 degrees gives
		// a rotation of 270.
		windDirectionTextView.setRotation(180 + forecastDayPart.windDirectionDegrees);
		// Uses the adapter-wide snow total, so columns in different days share one scale.
		snowExpectationView.setData(forecastDayPart.snow, mSnowTotal);

		windSpeedTextView.setText(MeasurementHelper.speedFromKilometersPerHourReadable(forecastDayPart.windSpeed));
	}
}
