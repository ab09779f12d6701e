/*
 * Shows all areas grouped under letter headers, with a fast-scroll index and a text filter.
 * _sortAllItems turns a flat list into display rows: it buckets areas by the upper-cased first
 * character of their name, putting anything outside A to Z under #, and for each bucket emits a
 * header row followed by the bucket's areas. It also records the header positions and each
 * letter's header index, which getView, isEnabled and the SectionIndexer methods read. The filter
 * reruns _sortAllItems on matches from the untouched full list before notifying the list, and a
 * row's add button passes its area to the owning fragment.
 */
package com.zalvarex.android.Salomon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.ui.fragments.ResortsOverviewFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class ResortsOverviewAdapter extends ArrayAdapter<AreaModel> implements SectionIndexer {
    /**
     * Display rows after grouping, header rows included; rebuilt by every _sortAllItems call.
     */
    private ArrayList<AreaModel> _items;
    /**
     * Full unfiltered list from the constructor; filtering reads it but never changes it, so each
     * search starts from every area.
     */
    private ArrayList<AreaModel> _allItems;
    /**
     * Positions in _items that hold header rows.
     */
    private TreeSet<Integer> _seperators;
    /**
     * Maps each letter to the position of its header row; used by getPositionForSection.
     */
    private HashMap<String, Integer> _alphaIndexer;
    /**
     * Section letters in sorted order with # last, as handed to the fast-scroll index.
     */
    private String[] _sections;
    private Filter _filter;
    private ResortsOverviewFragment _fragment;

    private static final int TYPE_RESORT_ITEM = 0;
    private static final int TYPE_SEPARATOR_ITEM = 1;
    private static final int TYPE_MAX_COUNT = 2;

    public ResortsOverviewAdapter(Context context, ArrayList<AreaModel> items, ResortsOverviewFragment fragment) {
        super(context, 0);

        _allItems = items;
        // Builds _items and the index structures, which every other method reads.
        _sortAllItems(items);
        _fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        return _seperators.contains(position) ? TYPE_SEPARATOR_ITEM : TYPE_RESORT_ITEM;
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
    public AreaModel getItem(int position) {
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
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (type) {
                case TYPE_RESORT_ITEM:
                    convertView = layoutInflater.inflate(R.layout.list_item_resorts_overview, parent, false);
                    break;
                case TYPE_SEPARATOR_ITEM:
                    convertView = layoutInflater.inflate(R.layout.list_view_seperator, parent, false);
                    break;
            }
        }

        // For a header row this is the first area of its group, whose name gives the header
        // letter.
        AreaModel areaModel = _items.get(position);

        switch (type) {
            case TYPE_RESORT_ITEM:
                ResortItemViewHolder viewHolder = (ResortItemViewHolder) convertView.getTag();

                if (viewHolder == null) {
                    viewHolder = new ResortItemViewHolder();

                    viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                    viewHolder.addButton = (Button) convertView.findViewById(R.id.addButton);

                    convertView.setTag(viewHolder);
                }

                viewHolder.titleTextView.setText(areaModel.areaName);
                // The position is stored on the button and read back on click, so a recycled
                // button looks up the row it is bound to now, in _items as it stands at click
                // time.
                viewHolder.addButton.setTag(position);
                viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Integer position = (Integer) view.getTag();

                        AreaModel areaModel = _items.get(position);

                        // With no fragment, pressing the button does nothing.
                        if (_fragment != null) {
                            _fragment.onAreaClicked(areaModel);
                        }
                    }
                });
                break;
            case TYPE_SEPARATOR_ITEM:
                TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);

                // Repeats the rule from _sortAllItems so the letter shown matches the group; for
                // example, '3 Valleys' gives 3, which is not A to Z, so the header reads #.
                String title = areaModel.areaName.substring(0, 1).toUpperCase();
                String regex = "[A-Z]";

                if (!title.matches(regex)) {
                    title = "#";
                }

                titleTextView.setText(title);
                break;
        }

        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        // Sections past the end map to position 0; with sections [A, Z, #] and headers at 0, 2 and
        // 4, section 1 gives 2.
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

    private void _addItem(AreaModel areaModel) {
        _items.add(areaModel);
    }

    /**
     * A header row is the area itself added once more, so each group's first area appears twice:
     * once as the header and once as a normal row.
     */
    private void _addSeparatorItem(AreaModel areaModel) {
        _items.add(areaModel);

        _seperators.add(_items.size() - 1);
    }

    private void _sortAllItems(ArrayList<AreaModel> items) {
        // All index state is reset here so that a filter result fully replaces the previous
        // grouping.
        _items = new ArrayList<>();
        _seperators = new TreeSet<>();
        _alphaIndexer = new HashMap<>();
        _sections = null;

        String regex = "[A-Z]";

        Map<String, ArrayList<AreaModel>> itemsHashMap = new HashMap<>();
        ArrayList<String> letterIndex = new ArrayList<>();
        String currentLetter = "";

        int length = items.size();

        for (int i = 0; i < length; i++) {
            AreaModel areaModel = items.get(i);

            String letter = areaModel.areaName.substring(0, 1).toUpperCase();

            // none A-Z character
            if (!Pattern.matches(regex, letter)) {
                letter = "#";
            }

            // Letters are recorded in the order first seen, so groups follow the input order.
            if (!letter.equals(currentLetter)) {
                // save new alpha char
                if (!letterIndex.contains(letter)) {
                    letterIndex.add(letter);
                }

                currentLetter = letter;
            }

            if (!itemsHashMap.containsKey(letter)) {
                itemsHashMap.put(letter, new ArrayList<AreaModel>());
            }

            ArrayList<AreaModel> array = itemsHashMap.get(letter);
            array.add(areaModel);
        }

        // # is moved to the end only when it is the first letter seen; anywhere else in
        // letterIndex it stays where it is.
        if (letterIndex.size() > 0 && letterIndex.get(0).equals("#")) {
            letterIndex.remove(0);
            letterIndex.add("#");
        }

        // build the list with a separator per letter
        length = letterIndex.size();

        // For ['3 Valleys', 'Arosa', 'Zermatt'] the letters #, A, Z were reordered to A, Z, #, so
        // the rows become Arosa header, Arosa, Zermatt header, Zermatt, 3 Valleys header, 3
        // Valleys, with headers at 0, 2 and 4.
        for (int i = 0; i < length; i++) {
            String letter = letterIndex.get(i);

            ArrayList<AreaModel> array = itemsHashMap.get(letter);
            int resortsPerLetter = array.size();

            // first one is alpha char
            for (int j = 0; j < resortsPerLetter; j++) {
                AreaModel areaModel = array.get(j);
                if (j == 0) {
                    _addSeparatorItem(areaModel);

                    _alphaIndexer.put(letter, _items.size() - 1);
                }

                _addItem(areaModel);
            }
        }

        // Generating Section Indexer
        Set<String> sectionLetters = _alphaIndexer.keySet();

        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

        // # has a lower character code than A, so after sorting it sits first and is moved to the
        // end below.
        Collections.sort(sectionList);

        if (sectionList.size() > 0 && sectionList.get(0).equals("#")) {
            sectionList.remove(0);
            sectionList.add("#");
        }

        _sections = new String[sectionList.size()];

        sectionList.toArray(_sections);
    }

    @Override
    public Filter getFilter() {
        if (_filter != null) {
            return _filter;
        } else {
            _filter = new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread after performFiltering, and rebuilding before
                    // notifying keeps _items and the header positions in step for the next layout.
                    _sortAllItems((ArrayList<AreaModel>)results.values);

                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence searchCharSequence) {
                    // Matching is a case-insensitive substring test on the area name or its search
                    // words.
                    String searchText = searchCharSequence.toString().toLowerCase();

                    FilterResults results = new FilterResults();
                    ArrayList<AreaModel> resultsList = new ArrayList<>();

                    int length = _allItems.size();

                    // An empty query yields the whole unfiltered list, which restores the full
                    // grouping.
                    if (searchText != null && searchText.length() > 0) {
                        for (int i = 0; i < length; i++) {
                            AreaModel areaModel = _allItems.get(i);
                            String areaName = areaModel.areaName.toLowerCase();
                            String searchWords = areaModel.searchWords.toLowerCase();

                            if (areaName.indexOf(searchText) != -1 || searchWords.indexOf(searchText) != -1) {
                                resultsList.add(areaModel);
                            }
                        }

                        synchronized (_allItems) {
                            results.values = resultsList;
                            results.count = resultsList.size();
                        }
                    } else {
                        synchronized (_allItems) {
                            results.values = _allItems;
                            results.count = _allItems.size();
                        }
                    }

                    return results;
                }
            };

            return _filter;
        }
    }

    /**
     * ViewHolders.
     */
    public static class ResortItemViewHolder {
        TextView titleTextView;
        Button addButton;
    }
}
