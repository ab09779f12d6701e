/*
 * Feeds a list view with two kinds of rows: separator rows that show a title, and forecast-period
 * rows that show a thumbnail, a label and a checkmark for the period saved in user defaults.
 * Callers fill it through addItems, which appends a separator and then the given items. The
 * separator's position goes into _separators, where getView finds its title and isEnabled blocks
 * taps on it. Each row's view type comes from the ListItemModel's own getType, and getCount and
 * getItem read only _items.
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
import com.zalvarex.android.Salomon.helpers.LocalizationHelper;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.models.ForecastPeriod;
import com.zalvarex.android.Salomon.models.ListItemModel;
import com.zalvarex.android.Salomon.utils.DateUtils;

import java.util.ArrayList;
import java.util.TreeMap;

public class ForecastPeriodsAdapter extends ArrayAdapter<ListItemModel<ForecastPeriod>> {
  public static final int TYPE_FORECAST_PERIOD_ITEM = 0;
  private static final int TYPE_SEPARATOR = 1;

  /**
   * Android needs every value from getItemViewType to fall below this count, so the two types 0
   * and 1 give 2.
   */
  private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

  private ArrayList<ListItemModel> _items = new ArrayList<>();
  /**
   * Maps the position of each separator row in _items to its title; the key equals the row's index
   * because rows are only ever appended.
   */
  private TreeMap<Integer, String> _separators = new TreeMap<>();

  /*
   *  Public Methods
   */

  public ForecastPeriodsAdapter(Context context) {
    super(context, 0);
  }

  @Override
  public int getItemViewType(int position) {
    return _items.get(position).getType();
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
  public ListItemModel getItem(int position) {
    return _items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public boolean isEnabled(int position) {
    // Separator rows are headers, so the list does not let them be clicked or selected.
    return !_separators.containsKey(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int type = getItemViewType(position);

    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      switch (type) {
        case TYPE_FORECAST_PERIOD_ITEM:
          convertView = inflater.inflate(R.layout.list_item_snowmaps, parent, false);
          break;
        case TYPE_SEPARATOR:
          convertView = inflater.inflate(R.layout.list_view_seperator_light, parent, false);
          break;
        default:
          break;
      }
    }

    ListItemModel item = _items.get(position);

    switch (type) {
      case TYPE_FORECAST_PERIOD_ITEM: {
        ForecastPeriod forecastPeriod = (ForecastPeriod) item.getData();
        // The holder kept in the tag saves repeating findViewById each time the list hands back a
        // recycled row.
        SnowmapsItemViewHolder viewHolder = (SnowmapsItemViewHolder) convertView.getTag();

        if (viewHolder == null) {
          viewHolder = new SnowmapsItemViewHolder();
          viewHolder.thumbImageView = (ImageView) convertView.findViewById(R.id.thumbImageView);
          viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
          viewHolder.checkmarkImageView = (ImageView) convertView.findViewById(R.id.checkmarkImageView);

          convertView.setTag(viewHolder);
        }

        int forecastPeriodSelected = UserDefaultsHelper.getForecastPeriod();
        String periodString;

        // Periods below 3 take fixed localized labels looked up by their index.
        if (forecastPeriod.period < 3) {
          periodString = LocalizationHelper.getSnowmapsPeriodForIndex(forecastPeriod.period);
        } else {
          // Later periods are labelled with the week day they fall on
          int weekDayNow = DateUtils.getWeekDayIndex();
          // The offset is period - 1, and sums above 7 wrap: with today's index 6 and period 4, 6
          // + 3 = 9, which becomes 9 % 7 = 2. A sum of exactly 7 stays 7.
          int periodWeekDay = weekDayNow + (forecastPeriod.period - 1);

          if (periodWeekDay > 7) {
            periodWeekDay = periodWeekDay % 7;
          }

          periodString = LocalizationHelper.getWeekDayForIndex(periodWeekDay);
        }

        viewHolder.titleTextView.setText(periodString);
        Picasso.with(getContext()).load(forecastPeriod.thumb).into(viewHolder.thumbImageView);

        // Both branches set the visibility because a recycled row may still show the checkmark of
        // the period it showed before.
        if (forecastPeriod.period == forecastPeriodSelected) {
          viewHolder.checkmarkImageView.setVisibility(View.VISIBLE);
        } else {
          viewHolder.checkmarkImageView.setVisibility(View.GONE);
        }
      } break;
      case TYPE_SEPARATOR:
        // The title is looked up by this row's position, the key that addItems stored.
        String title = _separators.get(position);
        TextView titleText = (TextView) convertView.findViewById(R.id.titleTextView);
        titleText.setText(title);
        break;
      default:
        break;
    }

    return convertView;
  }

  /**
   * Records the separator under the current size before appending, so its key matches its index.
   * With 5 rows already present, the separator lands at 5 and the given items start at 6. Each
   * given item's getType must return TYPE_FORECAST_PERIOD_ITEM for getView to draw it as a period
   * row.
   */
  public void addItems(ArrayList<ListItemModel> items, String title) {
    ListItemModel separatorItem = new ListItemModel(ForecastPeriodsAdapter.TYPE_SEPARATOR, null);

    _separators.put(_items.size(), title);

    _items.add(separatorItem);
    _items.addAll(items);
  }

  /*
   *  View Holders
   */

  public static class SnowmapsItemViewHolder {
    ImageView thumbImageView;
    TextView titleTextView;
    ImageView checkmarkImageView;
  }
}
