/*
 * Shows each Measurement as a row with its localized title and a checkbox. The box is ticked only
 * for the measurement saved in user defaults. There is a single view type, drawn with the regions
 * row layout. The list passed to the constructor is kept as is, and getCount and getItem read it
 * instead of ArrayAdapter's own storage.
 */
package com.zalvarex.android.Salomon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.enums.Measurement;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;

import java.util.List;

public class MeasurementAdapter extends ArrayAdapter<Measurement> {
  private static final int TYPE_MEASUREMENT_ITEM = 0;

  /**
   * With one view type (0), the count is 1.
   */
  private static final int TYPE_MAX_COUNT = TYPE_MEASUREMENT_ITEM + 1;

  /**
   * The caller's own list object, so later changes the caller makes to it show up the next time
   * the list is redrawn.
   */
  private List<Measurement> _items;

  /*
   *  Public Methods
   */

  public MeasurementAdapter(Context context, List<Measurement> items) {
    super(context, 0);
    _items = items;
  }

  @Override
  public int getItemViewType(int position) {
    return TYPE_MEASUREMENT_ITEM;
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
  public Measurement getItem(int position) {
    return _items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int type = getItemViewType(position);

    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      switch (type) {
        case TYPE_MEASUREMENT_ITEM:
          // Reuses the regions row layout, so the holder's region-named fields hold the
          // measurement title and tick.
          convertView = inflater.inflate(R.layout.list_item_regions, parent, false);
          break;
        default:
          break;
      }
    }

    Measurement item = _items.get(position);

    switch (type) {
      case TYPE_MEASUREMENT_ITEM: {
        // The holder cached in the tag saves repeating the findViewById lookups on recycled rows.
        ItemViewHolder viewHolder = (ItemViewHolder) convertView.getTag();

        if (viewHolder == null) {
          viewHolder = new ItemViewHolder();
          viewHolder.regionTextView = (TextView) convertView.findViewById(R.id.regionTextView);
          viewHolder.regionCheckbox = (CheckBox) convertView.findViewById(R.id.regionCheckbox);

          convertView.setTag(viewHolder);
        }

        // The title comes from the string resource id that the Measurement itself supplies.
        viewHolder.regionTextView.setText(getContext().getString(item.getTitleResId()));
        // Checked only when this enum constant is the one saved in user defaults. The box is set
        // on every bind, so a recycled row drops an old tick.
        viewHolder.regionCheckbox.setChecked(UserDefaultsHelper.getMeasurement() == item);
      } break;
      default:
        break;
    }

    return convertView;
  }

  /*
   *  View Holders
   */

  public static class ItemViewHolder {
    TextView regionTextView;
    CheckBox regionCheckbox;
  }
}
