/*
 * Renders a settings list from SimpleListViewItemModel entries, each of which picks its own row
 * kind through getType(): a plain title row, a title with a checkbox, or a section header. The
 * model list is held as given and read by getCount, getItem and getView, so the adapter shows
 * whatever that list contains when the list view asks. Checkbox rows reuse the region row layout
 * and RegionsAdapter's view holder, and header rows are disabled.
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
import com.zalvarex.android.Salomon.models.SimpleListViewItemModel;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SimpleListViewItemModel> {
    
	public static final int TYPE_SETTINGS_ITEM = 0;
	public static final int TYPE_SETTINGS_SWITCH_ITEM = 1;
	public static final int TYPE_SETTINGS_SEPARATOR = 2;
	/**
	 * getType() must return one of the ids 0 to 2, and the count is one past the highest.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SETTINGS_SEPARATOR + 1;
	
    public static class SettingsItemViewHolder {
        TextView titleTextView;
    }
    
    /**
     * The caller's list, kept as given; super receives no items, so the overrides below read this
     * field instead of ArrayAdapter's own storage.
     */
    private List<SimpleListViewItemModel> _items;
    
    public SettingsAdapter(Context context, List<SimpleListViewItemModel> items) {
    	
    	super(context, 0);
    	
    	_items = items;
    }
	
    @Override public int getItemViewType(int position) {
        // The model decides the row kind, so its type must be one of the three TYPE_ constants for
        // a new row to get a layout.
        return getItem(position).getType();
    }

    @Override public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }
    
    @Override public int getCount() {
        return _items.size();
    }

    @Override public SimpleListViewItemModel getItem(int position) {
        return _items.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }
    
    @Override public boolean isEnabled(int position) {
        // Header rows are not clickable or selectable.
        return getItem(position).getType() != TYPE_SETTINGS_SEPARATOR;
    }
    
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View rowView = convertView;
        
        // Android only recycles a view of the same type, so inflation happens only for rows with
        // no view to reuse.
        if (rowView == null) {
        	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	switch (type) {
			case TYPE_SETTINGS_ITEM: {
	
                rowView = inflater.inflate(R.layout.list_item_settings, parent, false);
                break;
            }
			case TYPE_SETTINGS_SWITCH_ITEM: {
				
				// Checkbox rows borrow the region list layout, and getView fills RegionsAdapter's
				// holder with its regionTextView and regionCheckbox.
				rowView = inflater.inflate(R.layout.list_item_regions, parent, false);
	            break;
	        }
			case TYPE_SETTINGS_SEPARATOR: {
				
				rowView = inflater.inflate(R.layout.list_view_seperator, parent, false);
	            break;
	        }
			default:
				break;
			}
        }
        
        SimpleListViewItemModel dataProvider = getItem(position);

        switch (type) {
            case TYPE_SETTINGS_ITEM: {

                SettingsItemViewHolder holder = (SettingsItemViewHolder) rowView.getTag();

                if (holder == null) {

                    holder = new SettingsItemViewHolder();
                    holder.titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
                    
                    rowView.setTag(holder);
                }
                
                holder.titleTextView.setText(dataProvider.getTitle());
                
                break;
            }
            case TYPE_SETTINGS_SWITCH_ITEM: {

                RegionsAdapter.RegionItemViewHolder holder = (RegionsAdapter.RegionItemViewHolder) rowView.getTag();

                if (holder == null) {

                    holder = new RegionsAdapter.RegionItemViewHolder();
                    holder.regionTextView = (TextView) rowView.findViewById(R.id.regionTextView);
                    holder.regionCheckbox = (CheckBox) rowView.findViewById(R.id.regionCheckbox);
                    rowView.setTag(holder);
                }
                
                holder.regionTextView.setText(dataProvider.getTitle());
                
                // Only these three actions set the checkbox from getSelected(); for any other
                // action the checkbox is left as it was. getAction() must not be null here,
                // because the call is made on its result.
                if (dataProvider.getAction().equalsIgnoreCase("actionPowderAlert")) {
                	
                	holder.regionCheckbox.setChecked(dataProvider.getSelected());
                	
                } else if (dataProvider.getAction().equalsIgnoreCase("actionFreeskiTv")) {
                	
                	holder.regionCheckbox.setChecked(dataProvider.getSelected());
                	
                } else if (dataProvider.getAction().equalsIgnoreCase("actionActivity")) {
                	
                	holder.regionCheckbox.setChecked(dataProvider.getSelected());
                }
                
                break;
            }
			case TYPE_SETTINGS_SEPARATOR: {

                // Header rows keep no holder, so the title view is looked up on every bind.
                TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);

                titleTextView.setText(dataProvider.getTitle());

                break;
            }
			default:
				break;
		}
        
        return rowView;
    }
}
