/*
 * Lists report locations from a JSON array, grouped alphabetically under letter headers, with a
 * fast-scroll section index and a text filter. _sortAllItems builds the display rows. Each
 * location's display name gives its section letter, sections are sorted with "#" last, and the
 * first location of each section is added twice: once as a header row, whose position goes into
 * _seperators, and once as a normal row. The filter searches _allItems and passes its result back
 * into _sortAllItems, so the full set stays intact for later queries.
 */
package com.zalvarex.android.Salomon.adapters;

import android.content.Context;
import android.util.Log;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportLocationsAdapter extends ArrayAdapter<JSONObject> implements SectionIndexer {
  private static final int TYPE_RESORT_ITEM = 0;
  private static final int TYPE_SEPARATOR_ITEM = 1;

  private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR_ITEM + 1;

  /**
   * Full unfiltered locations; performFiltering reads only this, never the current display rows.
   */
  private JSONArray _allItems;
  /**
   * Display rows, including the duplicated header rows, rebuilt on each _sortAllItems call.
   */
  private ArrayList<JSONObject> _items;
  /**
   * Positions in _items that are header rows.
   */
  private TreeSet<Integer> _seperators;
  private String[] _sections;
  private Filter _filter;
  /**
   * Maps each section letter to the position of its header row in _items.
   */
  private HashMap<String, Integer> _alphaIndexer;

  /*
   *  Public Methods
   */

  public ReportLocationsAdapter(Context context, JSONArray items) {
    super(context, 0);
    _allItems = items;

    // Builds the display rows right away so getCount and getView work before any filter runs.
    _sortAllItems(items);
  }

  @Override
  public int getItemViewType(int position) {
    return (_seperators.contains(position) ? TYPE_SEPARATOR_ITEM : TYPE_RESORT_ITEM);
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
  public JSONObject getItem(int position) {
    return _items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public boolean isEnabled(int position) {
    return !_seperators.contains(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int type = getItemViewType(position);

    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      switch (type) {
        case TYPE_RESORT_ITEM:
          convertView = inflater.inflate(R.layout.list_item_report_locations, parent, false);
          break;
        case TYPE_SEPARATOR_ITEM:
          convertView = inflater.inflate(R.layout.list_view_seperator, parent, false);
          break;
        default:
          break;
      }
    }

    JSONObject location = _items.get(position);

    switch (type) {
      case TYPE_RESORT_ITEM: {
        ResortItemViewHolder viewHolder = (ResortItemViewHolder) convertView.getTag();

        if (viewHolder == null) {
          viewHolder = new ResortItemViewHolder();
          viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);

          convertView.setTag(viewHolder);
        }

        try {
          String areaName = location.getString("name");

          // A location uses routeName only when both routeId and routeName are non-null. The same
          // rule picks the name for sorting and filtering.
          if (!location.isNull("routeId") && !location.isNull("routeName")) {
            areaName = location.getString("routeName");
          }

          viewHolder.titleTextView.setText(areaName);
        } catch (JSONException e) {
          Log.i("info", "exception: " + e.toString());
        }
      } break;
      case TYPE_SEPARATOR_ITEM:
        // A header row holds the first location of its section, so the letter is derived again
        // from that location's display name.
        TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);

        try {
          String areaName = location.getString("name");

          if (!location.isNull("routeId") && !location.isNull("routeName")) {
            areaName = location.getString("routeName");
          }

          titleTextView.setText(_sectionLetter(areaName));
        } catch (JSONException e) {}

        break;
      default:
        break;
    }

    return convertView;
  }

  @Override
  public int getPositionForSection(int section) {
    // Section indexes past the end fall back to the top. Every entry of _sections is a key of
    // _alphaIndexer, so the lookup finds a value.
    return (section < _sections.length ? _alphaIndexer.get(_sections[section]) : 0);
  }

  @Override
  public int getSectionForPosition(int position) {
    return 1;
  }

  @Override
  public Object[] getSections() {
    return _sections;
  }

  @Override
  public Filter getFilter() {
    Filter returnValue;

    if (_filter != null) {
      returnValue = _filter;
    } else {
      // Created on the first call and returned again on later calls.
      _filter = new Filter() {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
          // Lowercasing both the query and the names makes matching case-insensitive. A location
          // without searchWords makes getString throw and is left out of the result.
          String filter = constraint.toString().toLowerCase();
          FilterResults results = new FilterResults();
          JSONArray filteredArray = new JSONArray();
          int length = _allItems.length();

          // An empty query returns the full set.
          if (filter.length() > 0) {
            for (int i = 0; i < length; i++) {
              try {
                JSONObject location = _allItems.getJSONObject(i);
                String areaName = location.getString("name");

                if (!location.isNull("routeId") && !location.isNull("routeName")) {
                  areaName = location.getString("routeName");
                }

                areaName = areaName.toLowerCase();

                String searchWords = location.getString("searchWords").toLowerCase();

                if (areaName.contains(filter) || searchWords.contains(filter)) {
                  filteredArray.put(location);
                }
              } catch (JSONException e) {}
            }

            synchronized (_allItems) {
              results.values = filteredArray;
              results.count = filteredArray.length();
            }
          } else {
            synchronized (_allItems) {
              results.values = _allItems;
              results.count = _allItems.length();
            }
          }

          return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
          // Rebuilds rows, headers and sections from the result. _allItems is untouched, so later
          // queries still see every location.
          _sortAllItems((JSONArray) results.values);
          notifyDataSetChanged();
        }
      };

      returnValue = _filter;
    }

    return returnValue;
  }

  /*
   *  Public Classes
   */

  public static class ResortItemViewHolder {
    TextView titleTextView;
  }

  /*
   *  Private Methods
   */

  /**
   * The upper-cased first letter of a name. Anything outside A-Z, such as digits, accented letters
   * or an empty name, falls under "#".
   */
  private static String _sectionLetter(String name) {
    String firstLetter = name.isEmpty() ? "" : name.substring(0, 1).toUpperCase();
    return Pattern.matches("[A-Z]", firstLetter) ? firstLetter : "#";
  }

  private void _addItem(JSONObject item) {
    _items.add(item);
  }

  private void _addSeparatorItem(JSONObject item) {
    _items.add(item);
    _seperators.add(_items.size() - 1);
  }

  /**
   * Clears all derived state first, so a rebuild after filtering leaves no stale positions or
   * sections.
   */
  private void _sortAllItems(JSONArray items) {
    _items = new ArrayList<>();
    _seperators = new TreeSet<>();
    _alphaIndexer = new HashMap<>();
    _sections = null;

    try {
      Map<String, ArrayList<JSONObject>> itemsDict = new HashMap<>();
      ArrayList<String> keysList = new ArrayList<>();
      String currentLetter = "";
      int length = items.length();

      for (int i = 0; i < length; i++) {
        JSONObject location = items.getJSONObject(i);
        String areaName = location.getString("name");

        if (!location.isNull("routeId") && !location.isNull("routeName")) {
          areaName = location.getString("routeName");
        }

        String letter = _sectionLetter(areaName);

        // currentLetter only skips the contains check for runs of the same letter; contains still
        // keeps keysList free of duplicates.
        if (!letter.equals(currentLetter)) {
          currentLetter = letter;

          if (!keysList.contains(letter)) {
            keysList.add(letter);
          }
        }

        // Within a letter, locations keep their input order; only the sections themselves are
        // sorted.
        if (!itemsDict.containsKey(letter)) {
          itemsDict.put(letter, new ArrayList<JSONObject>());
        }

        ArrayList<JSONObject> list = itemsDict.get(letter);
        list.add(location);
      }

      if (keysList.size() > 0) {
        Collections.sort(keysList, new Comparator<String>() {
          public int compare(String a, String b) {
            return a.compareToIgnoreCase(b);
          }
        });

        // "#" sorts before the letters because its character code is below "A". When present it
        // comes first and is moved to the end: [M, #, A] sorts to [#, A, M] and ends as [A, M, #].
        if (keysList.get(0).equals("#")) {
          keysList.remove(0);
          keysList.add("#");
        }
      }

      int keysLength = keysList.size();

      for (int i = 0; i < keysLength; i++) {
        String key = keysList.get(i);
        ArrayList<JSONObject> section = itemsDict.get(key);
        int sectionLength = section.size();

        for (int ii = 0; ii < sectionLength; ii++) {
          JSONObject sectionItem = section.get(ii);

          // Example: A with two locations and B with one give header A at 0, A's locations at 1
          // and 2, header B at 3 and B's location at 4, with the indexer {A: 0, B: 3}.
          if (ii == 0) {
            _addSeparatorItem(sectionItem);
            _alphaIndexer.put(key, _items.size() - 1);
          }

          _addItem(sectionItem);
        }
      }

      Set<String> sectionLetters = _alphaIndexer.keySet();
      ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
      // Rebuilt from the indexer keys with the same "#"-last rule, so section i names the i-th
      // header in display order.
      Collections.sort(sectionList);

      if (sectionList.size() > 0 && sectionList.get(0).equals("#")) {
        sectionList.remove(0);
        sectionList.add("#");
      }

      _sections = new String[sectionList.size()];
      sectionList.toArray(_sections);
    } catch (JSONException e) {}
  }
}
