/*
 * Shows a list of JSON route areas grouped under letter headers, with a fast-scroll section index
 * and a text filter. The constructor and the filter's publish step both rebuild the display list
 * through _sortAllItems. That method fills _items, the header position set, the letter-to-position
 * map and the section array, which getView, isEnabled and the SectionIndexer methods then read.
 * The full input array stays in _allItems, so each new search starts from every item rather than
 * from the last result. A header row is the first item of its group added a second time, and
 * getView draws it as that item's upper-case first letter.
 */
package com.zalvarex.android.Salomon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutesListAdapter extends ArrayAdapter<JSONObject> implements SectionIndexer {
    
    private static final int TYPE_SEPARATOR_ITEM = 1;
    private static final int TYPE_RESORT_ITEM = 0;
    /**
     * View type ids must run from 0 to getViewTypeCount() - 1, so with two types the count is the
     * separator id plus one.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR_ITEM + 1;
    
    public static class ResortItemViewHolder {
        TextView titleTextView;
        TextView subTitleTextView;
    }
    
    /**
     * Unfiltered input; every filter pass searches this array, while _items holds only the rows on
     * screen.
     */
    private JSONArray _allItems;
    private ArrayList<JSONObject> _items;
    /**
     * Positions in _items that are header rows, read by getItemViewType and isEnabled.
     */
    private TreeSet<Integer> _seperators;
    /**
     * Maps each section letter to the position of its header row, for getPositionForSection.
     */
    private HashMap<String, Integer> _alphaIndexer;
    private String[] _sections;
    
	public RoutesListAdapter(Context context, JSONArray items) {
		super(context, 0);
	    _allItems = items;
        
	    // Builds the grouped rows straight away, so getCount and getView work as soon as the
	    // adapter exists.
	    _sortAllItems(_allItems);
	}
	
    @Override public int getItemViewType(int position) {
        return _seperators.contains(position) ? TYPE_SEPARATOR_ITEM : TYPE_RESORT_ITEM;
    }

    @Override public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }
    
    @Override public int getCount() {
        return _items.size();
    }

    @Override public JSONObject getItem(int position) {
        return _items.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }
    
    /**
     * Header rows report disabled, so the list does not let them be clicked or selected.
     */
    @Override public boolean isEnabled(int position) {
        return !_seperators.contains(position);
    }
    
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View rowView = convertView;
        
        // Android only hands back a recycled view of the same type, so a row is inflated with its
        // type's layout only when none is given.
        if (rowView == null) {
        	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	switch (type) {
			case TYPE_RESORT_ITEM: {
	
                rowView = inflater.inflate(R.layout.list_item_routes, parent, false);
                break;
            }
			case TYPE_SEPARATOR_ITEM: {
				
	            rowView = inflater.inflate(R.layout.list_view_seperator, parent, false);
	            break;
	        }
			default:
				break;
			}
        }
        
        JSONObject area = _items.get(position);
        
        switch (type) {
            case TYPE_RESORT_ITEM: {

                // The holder kept in the view's tag saves the findViewById lookups each time the
                // row is recycled.
                ResortItemViewHolder holder = (ResortItemViewHolder) rowView.getTag();

                if (holder == null) {

                    holder = new ResortItemViewHolder();
                    holder.titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
                    holder.subTitleTextView = (TextView) rowView.findViewById(R.id.subTitleTextView);

                    rowView.setTag(holder);
                }
                
                try {

                	int routesTotal = area.getInt("routesTotal");
                	
                    holder.titleTextView.setText(area.getString("name"));
                    // routesTotal is passed twice, once to choose the plural form and once as the
                    // format argument; 1 picks the singular string and 5 the plural string with 5
                    // filled in.
                    holder.subTitleTextView.setText(getContext().getResources().getQuantityString(R.plurals.RoutesTotal, routesTotal, routesTotal));
                    
                } catch (JSONException e) {

                    // The failure is only logged, and the row keeps whatever text its views
                    // already held.
                    e.printStackTrace();
                }

                break;
            }
			case TYPE_SEPARATOR_ITEM: {

                TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);

                try {
                	
                	// Uses the same letter rule as _sortAllItems, so the header text matches the
                	// section key: "arosa" gives "A", and "3Tal" gives "#".
                	String name = area.getString("name").substring(0,1).toUpperCase();
                	String matchExpression = "[A-Z]";
                	
                	if (!name.matches(matchExpression)) { name = "#"; }

                	titleTextView.setText(name);
				} catch (JSONException e) {
					
					e.printStackTrace();
				}

                break;
            }
		}

        return rowView;
    }
    
    @Override
    public int getPositionForSection(int section) {
        
        // Sections past the end map to position 0; otherwise the header position for that letter
        // is returned, and it is present because _sections is built from the _alphaIndexer keys.
        return section < _sections.length ? _alphaIndexer.get(_sections[section]) : 0;
    }
    
    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }
    
    @Override
    public Object[] getSections() {
        return _sections;
    }
    
    private void _addItem(JSONObject item) {
        
        _items.add(item);
    }
    
    private void _addSeparatorItem(JSONObject item) {
        
        _items.add(item);
        _seperators.add(_items.size() - 1);	// This call adds the item to the separator index.
    }
    
    /**
     * Worked example with names Alpen, Zell, 3Tal, Arosa: the letters come out A, Z, # in order of
     * first appearance. The rows become [header Alpen, Alpen, Arosa, header Zell, Zell, header
     * 3Tal, 3Tal], _alphaIndexer is A=0, Z=3, #=5, and _sections is A, Z, #.
     */
    private void _sortAllItems(JSONArray items) {

    	// All index state is replaced rather than cleared in place, so a rebuild after filtering
    	// never mixes in old positions.
    	_items = new ArrayList<JSONObject>();
        _seperators = new TreeSet<Integer>();
        _alphaIndexer = new HashMap<String, Integer>();
        _sections = null;
        
        String matchExpression = "[A-Z]";
        
        Map<String, ArrayList<JSONObject>> itemsHashMap = new HashMap<String, ArrayList<JSONObject>>();
    	ArrayList<String> letterIndex = new ArrayList<String>();
    	String lastLetter = "";
    	
    	for (int i = 0, length = items.length(); i < length; i++) {
    		
    		try {
    			
	    		// An entry that is not an object or has no "name" throws JSONException and is left
	    		// out of every group.
	    		JSONObject region = items.getJSONObject(i);
	    		String letter = region.getString("name").substring(0,1).toUpperCase();
	    		
	    		// Anything whose upper-cased first character is not A to Z, such as a digit or an
	    		// accented letter, is filed under "#".
	    		if (!Pattern.matches(matchExpression, letter)) { letter = "#"; }
	    		
	    		// lastLetter only skips the contains scan for a run of the same letter; the
	    		// contains check keeps a letter that returns later in the input from being listed
	    		// twice.
	    		if (!letter.equals(lastLetter)) {
	    			
	    			if (!letterIndex.contains(letter)) {
	    				
	    				letterIndex.add(letter);
	    			}
		    		
		    		lastLetter = letter;
	    		}

				if (!itemsHashMap.containsKey(letter)) {

					itemsHashMap.put(letter, new ArrayList<JSONObject>());
				}

				ArrayList<JSONObject> list = itemsHashMap.get(letter);
				list.add(region);
				
    		} catch (JSONException je) {
    			// Parsing exception.
    		}
    	}
    	
    	// Group order follows the input, so "#" is moved last only when it came first; elsewhere
    	// it stays where it appeared.
    	if (letterIndex.size() > 0 &&  letterIndex.get(0).equals("#")) {
    		
    		letterIndex.remove(0);
    		letterIndex.add("#");
    	}
    	
    	for (int i = 0, length = letterIndex.size(); i < length; i++) {
    		
			String listId = letterIndex.get(i);
				
			ArrayList<JSONObject> list = itemsHashMap.get(listId);

			
			for (int j = 0, listLength = list.size(); j < listLength; j++) {
				
				JSONObject obj = list.get(j);
				
				// The first item of each group is added twice, first as the header row and then as
				// a normal row, so a letter's header sits at the index just before its first item.
				if (j == 0) {

					_addSeparatorItem(obj);
		        	_alphaIndexer.put(listId, _items.size() - 1);
				}
				
				_addItem(obj);
			}
		}
    	
    	Set<String> sectionLetters = _alphaIndexer.keySet();
    	ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
    	// Sorting puts "#" ahead of A because its character code is lower, which is why the check
    	// below moves it to the end.
    	Collections.sort(sectionList);
    	
    	if (sectionList.size() > 0 && sectionList.get(0).equals("#")) {
    		
    		sectionList.remove(0);
    		sectionList.add("#");
    	}
        
        _sections = new String[sectionList.size()];
        sectionList.toArray(_sections);
    }
    
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private Filter 		 _filter;
    
    @Override
    public Filter getFilter() {
    	
    	if (_filter != null) {
        	
    		return _filter;
    	}
    	
    	_filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				
				// Rebuilds the rows from the matched subset only; _allItems is left unchanged for
				// the next search.
				_sortAllItems((JSONArray) results.values);
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				
				// Do the filtering.

				String searchText = constraint.toString().toLowerCase();
				// Runs on the Filter's worker thread, so it only reads _allItems and builds a new
				// array; the shared index state is rebuilt later in publishResults on the UI
				// thread.
				FilterResults results = new FilterResults();
				JSONArray resultsList = new JSONArray();

				for (int i = 0, length = _allItems.length(); i < length; i++) {
					
					// Perform search.
					if (searchText == null || searchText.length() <= 0) { continue; }

					try {
						
						JSONObject area = _allItems.getJSONObject(i);
						String name = area.getString("name");
						String name_lower = name.toLowerCase();
						
						// Case-insensitive substring match, so "os" matches "Arosa".
						if (name_lower.indexOf(searchText) != -1) { resultsList.put(area); }
					} catch (JSONException je) {
						
						// Parsing errors.
					}
				}
				

				
				// An empty search shows every item, since the loop above adds nothing for it.
				if (searchText == null || searchText.length() <= 0) {
					
					synchronized (_allItems) {

			            results.values = _allItems;
			            results.count = _allItems.length();
					}
					
				} else {

					synchronized (_allItems) {
						
			            results.values = resultsList;
			            results.count = resultsList.length();
					}
				}
				
				return results;
			}
    	};
    	
    	return _filter;
    }
}
