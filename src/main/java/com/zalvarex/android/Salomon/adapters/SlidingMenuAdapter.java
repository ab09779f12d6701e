/*
 * Backs the sliding side menu. Callers append groups of ListViewItemModel rows with addItems,
 * optionally preceded by a titled header row, and getView maps each row's type to a fixed icon and
 * string resource. Header titles live in a TreeMap keyed by the header's list position; isEnabled
 * uses it to disable those rows and getView uses it to fetch the header text. Resort rows show
 * their area name instead of a resource string.
 */
package com.zalvarex.android.Salomon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.models.ListViewItemModel;

import java.util.ArrayList;
import java.util.TreeMap;

public class SlidingMenuAdapter extends ArrayAdapter<ListViewItemModel> {
    
	public static final int TYPE_HOME_ITEM = 0;
	public static final int TYPE_RESORT_ITEM = 1;
	public static final int TYPE_RESORTS_OVERVIEW_ITEM = 2;
	public static final int TYPE_FREESKI_TV_ITEM = 3;
	public static final int TYPE_PRODUCTS_ITEM = 4;
	public static final int TYPE_TEAM_ITEM = 5;
	public static final int TYPE_SETTINGS_ITEM = 6;
	public static final int TYPE_ABOUT_ITEM = 7;
	private static final int TYPE_SEPARATOR = 8;
	/**
	 * Nine type ids, 0 to 8, so the view type count is the separator id plus one.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
	
    
    public static class SidebarItemViewHolder {
    	ImageView iconImageView;
        TextView titleTextView;
    }
    
    private ArrayList<ListViewItemModel> _items = new ArrayList<ListViewItemModel>();
    /**
     * Header position to header title; the positions stay valid because addItems only ever appends
     * to _items.
     */
    private TreeMap<Integer, String> _separators = new TreeMap<Integer, String>();
    
    public SlidingMenuAdapter(Context context) {
    	
    	super(context, 0);
    }
	
    @Override public int getItemViewType(int position) {
        return _items.get(position).type;
    }

    @Override public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }
    
    @Override public int getCount() {
        return _items.size();
    }

    @Override public ListViewItemModel getItem(int position) {
        return _items.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }
    
    @Override public boolean isEnabled(int position) {
        // A position is disabled only if a header was recorded there.
        Boolean enabled = true;
        
        if (_separators.containsKey(position)) {
        	enabled = false;
        }
        
        return enabled;
    }
    
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        
        // convertView is not used; every call inflates a fresh row and builds it from scratch.
        View rowView;
        ListViewItemModel viewItemModel = _items.get(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    	switch (viewItemModel.type) {
        case TYPE_SEPARATOR: {
            
        	rowView = inflater.inflate(R.layout.list_item_sliding_menu_seperator, parent, false);
        	break;
        }
        default: {
        	
            rowView = inflater.inflate(R.layout.list_item_sliding_menu, parent, false);
            break;
        }
    	}
    	
			SidebarItemViewHolder holder = (SidebarItemViewHolder) rowView.getTag();

	        if (holder == null) {
	
	            holder = new SidebarItemViewHolder();
	            // Header rows use only titleTextView from this holder.
	            holder.iconImageView = (ImageView) rowView.findViewById(R.id.iconImageView);
	            holder.titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
	            
	            rowView.setTag(holder);
	        }
	        
	        switch (viewItemModel.type) {
				case TYPE_HOME_ITEM: {
					
					holder.iconImageView.setImageResource(R.drawable.sliding_menu_list_item_home_icon);
					holder.titleTextView.setText(getContext().getString(R.string.HomeButton));
					
					break;
				}
				case TYPE_RESORT_ITEM: {
					
					holder.iconImageView.setImageResource(R.drawable.sliding_menu_list_item_area_icon);
					// Resort rows need areaModel set on their model, since the text comes from it
					// rather than from a resource.
					holder.titleTextView.setText(viewItemModel.areaModel.areaName);
					
					break;
				}
				case TYPE_RESORTS_OVERVIEW_ITEM: {
					
					holder.iconImageView.setImageResource(R.drawable.sliding_menu_list_item_resort_icon);
					holder.titleTextView.setText(getContext().getString(R.string.ResortsOverviewAddResort));
					
					break;
				}
				case TYPE_FREESKI_TV_ITEM: {
					
					holder.iconImageView.setImageResource(R.drawable.sliding_menu_list_item_freeski_tv_icon);
					holder.titleTextView.setText(getContext().getString(R.string.SalomonFreeskiTvTitle));
					
					break;
				}
				case TYPE_PRODUCTS_ITEM: {
					
					holder.iconImageView.setImageResource(R.drawable.sliding_menu_list_item_products_icon);
					holder.titleTextView.setText(getContext().getString(R.string.SalomonProductsTitle));
					
					break;
				}
				case TYPE_TEAM_ITEM: {
					
					holder.iconImageView.setImageResource(R.drawable.sliding_menu_list_item_team_icon);
					holder.titleTextView.setText(getContext().getString(R.string.SalomonTeamTitle));
					
					break;
				}
				case TYPE_SETTINGS_ITEM: {
					
					holder.iconImageView.setImageResource(R.drawable.sliding_menu_list_item_settings_icon);
					holder.titleTextView.setText(getContext().getString(R.string.SettingsTitle));
					
					break;
				}
				case TYPE_ABOUT_ITEM: {
					
					holder.iconImageView.setImageResource(R.drawable.sliding_menu_list_item_about_icon);
					holder.titleTextView.setText(getContext().getString(R.string.AboutTitle));
					
					break;
				}
				case TYPE_SEPARATOR: {
					
					// The title is found by this row's position, which is where addItems stored
					// it.
					String sectionTitle = _separators.get(position);
					holder.titleTextView.setText(sectionTitle);
					
					break;
				}
				default:
					break;
				}
        
        return rowView;
    }
    
    /**
     * Appends one menu section. For example, addItems(three items, null) followed by addItems(two
     * items, "Resorts") gives items at 0 to 2, a header at 3 with _separators {3: "Resorts"}, and
     * items at 4 and 5. A null title adds no header.
     */
    public void addItems(ArrayList<ListViewItemModel> items, String sectionTitle) {
        
    	if (sectionTitle != null) {
    		
    		ListViewItemModel sectionModel = new ListViewItemModel();
    		sectionModel.type = TYPE_SEPARATOR;
        	// The header's position is the list size before it is added, which is the index it
        	// takes on the next line.
        	_separators.put(_items.size(), sectionTitle);
        	_items.add(sectionModel);
    	}
    	
    	_items.addAll(items);
    }
}
