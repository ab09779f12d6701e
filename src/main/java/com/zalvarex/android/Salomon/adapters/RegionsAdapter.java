/*
 * Shows each RegionModel as a row with its name and a checkbox that mirrors the model's selected
 * flag. There is a single view type. The list passed to the constructor is kept as is, and
 * getCount and getItem read it instead of ArrayAdapter's own storage. The adapter only displays
 * the flag; it does not change it.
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
import com.zalvarex.android.Salomon.models.RegionModel;

import java.util.List;

public class RegionsAdapter extends ArrayAdapter<RegionModel> {
  private static final int TYPE_REGION_ITEM = 0;

  /**
   * With one view type (0), the count is 1.
   */
  private static final int TYPE_MAX_COUNT = TYPE_REGION_ITEM + 1;

  /**
   * The caller's own list object, so changes to a model's selected flag appear once the list
   * redraws.
   */
  private List<RegionModel> _items;

  /*
   *  Public Methods
   */

  public RegionsAdapter(Context context, List<RegionModel> items) {
    super(context, 0);
    _items = items;
  }

  @Override
  public int getItemViewType(int position) {
    return TYPE_REGION_ITEM;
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
  public RegionModel getItem(int position) {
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
        case TYPE_REGION_ITEM:
          convertView = inflater.inflate(R.layout.list_item_regions, parent, false);
          break;
        default:
          break;
      }
    }

    RegionModel item = _items.get(position);

    switch (type) {
      case TYPE_REGION_ITEM: {
        // The holder cached in the tag saves repeating the findViewById lookups on recycled rows.
        RegionItemViewHolder viewHolder = (RegionItemViewHolder) convertView.getTag();

        if (viewHolder == null) {
          viewHolder = new RegionItemViewHolder();
          viewHolder.regionTextView = (TextView) convertView.findViewById(R.id.regionTextView);
          viewHolder.regionCheckbox = (CheckBox) convertView.findViewById(R.id.regionCheckbox);

          convertView.setTag(viewHolder);
        }

        viewHolder.regionTextView.setText(item.getRegionName());
        // Set on every bind from the model, so a recycled row never keeps the previous region's
        // tick.
        viewHolder.regionCheckbox.setChecked(item.getSelected());
      } break;
      default:
        break;
    }

    return convertView;
  }

  /*
   *  View Holders
   */

  public static class RegionItemViewHolder {
    TextView regionTextView;
    CheckBox regionCheckbox;
  }
}
