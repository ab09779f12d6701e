/*
 * Builds the app's side navigation list and turns taps on its rows into screen changes in the host
 * activity. When the activity is created, the list is set to single choice, the fragment registers
 * with the database manager, and the rows are built into a sectioned adapter. A tap looks up the
 * row's model and hands a new fragment to MainActivity. The last selection is kept in two fields
 * so that it can be checked again after a favourites change rebuilds the adapter.
 */
package com.zalvarex.android.Salomon.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.adapters.SlidingMenuAdapter;
import com.zalvarex.android.Salomon.listeners.DatabaseChangeListener;
import com.zalvarex.android.Salomon.managers.DatabaseManager;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.models.ListViewItemModel;
import com.zalvarex.android.Salomon.ui.activities.MainActivity;

import java.util.ArrayList;

public class SlidingMenuFragment extends ListFragment implements DatabaseChangeListener {
    //region Privates
    private int _selectedTypeItem;
    private AreaModel _selectedAreaModel;
    //endregion

    //region Overrides
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sliding_menu, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Single choice mode lets setItemChecked in selectListItem highlight one row and clear the
        // one checked before it.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        getListView().setLongClickable(false);
        getListView().setOnItemClickListener(_onItemClickListener);
        // Registering here means later favourite changes call databaseFavoritesChanged, which
        // rebuilds the rows built just below.
        DatabaseManager.getSharedInstance().setListener(this);
        _populateList();
    }

    /**
     * The item types set here must match the branches in _onItemClickListener. Rows are ordered by
     * section: Home (no header), areas, Salomon, other.
     */
    private void _populateList() {
        SlidingMenuAdapter sidebarAdapter = new SlidingMenuAdapter(getActivity());
        ArrayList<ListViewItemModel> homeItems = new ArrayList<ListViewItemModel>();
        ArrayList<ListViewItemModel> areasItems = new ArrayList<ListViewItemModel>();
        ArrayList<ListViewItemModel> salomonItems = new ArrayList<ListViewItemModel>();
        ArrayList<ListViewItemModel> otherItems = new ArrayList<ListViewItemModel>();

        // Home
        ListViewItemModel homeItem = new ListViewItemModel(SlidingMenuAdapter.TYPE_HOME_ITEM, null);
        homeItems.add(homeItem);

        // Favorite areas
        ArrayList<AreaModel> areasList = DatabaseManager.getSharedInstance().getFavoriteAreas();
        // A null favourites list is treated as empty, so the section still holds its overview row.
        if (areasList != null) {
            for (int i = 0, length = areasList.size(); i < length; i++) {
                ListViewItemModel areaItem = new ListViewItemModel(SlidingMenuAdapter.TYPE_RESORT_ITEM, areasList.get(i));
                areasItems.add(areaItem);
            }
        }
        // Resorts overview
        ListViewItemModel resortsOverviewItem = new ListViewItemModel(SlidingMenuAdapter.TYPE_RESORTS_OVERVIEW_ITEM, null);
        areasItems.add(resortsOverviewItem);

        // Salomon Freeski TV
        ListViewItemModel freeskiItem = new ListViewItemModel(SlidingMenuAdapter.TYPE_FREESKI_TV_ITEM, null);
        salomonItems.add(freeskiItem);

        // Salomon Products
        ListViewItemModel productsItem = new ListViewItemModel(SlidingMenuAdapter.TYPE_PRODUCTS_ITEM, null);
        salomonItems.add(productsItem);

        // Salomon Team
        ListViewItemModel teamItem = new ListViewItemModel(SlidingMenuAdapter.TYPE_TEAM_ITEM, null);
        salomonItems.add(teamItem);

        // Settings
        ListViewItemModel settingsItem = new ListViewItemModel(SlidingMenuAdapter.TYPE_SETTINGS_ITEM, null);
        otherItems.add(settingsItem);

        // About
        ListViewItemModel aboutItem = new ListViewItemModel(SlidingMenuAdapter.TYPE_ABOUT_ITEM, null);
        otherItems.add(aboutItem);

        // The home row goes in with a null header, so it appears without a section title above it.
        sidebarAdapter.addItems(homeItems, null);
        sidebarAdapter.addItems(areasItems, getActivity().getString(R.string.ResortsSection));
        sidebarAdapter.addItems(salomonItems, getActivity().getString(R.string.SalomonSection));
        sidebarAdapter.addItems(otherItems, getActivity().getString(R.string.OtherSection));
        // Setting a new adapter drops any checked row, so callers that rebuild must select again
        // afterwards.
        setListAdapter(sidebarAdapter);
    }
    //endregion

    //region DatabaseChangeListener
    @Override
    public void databaseFavoritesChanged() {
        // A menu whose activity is gone has nothing to rebuild.
        if (getActivity() == null) {
            return;
        }
        // The rebuild must come before the selection, because selectListItem searches the adapter
        // that is current when it runs.
        _populateList();
        selectListItem(_selectedTypeItem, _selectedAreaModel);
    }
    //endregion

    //region Actions
    AdapterView.OnItemClickListener _onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Clicks that arrive after the fragment is detached are ignored, and the cast requires
            // the host activity to be MainActivity.
            if (getActivity() != null) {
                MainActivity mainActivity = (MainActivity) getActivity();
                ListViewItemModel model = (ListViewItemModel) getListAdapter().getItem(position);
                if (model.type == SlidingMenuAdapter.TYPE_HOME_ITEM) {
                    // Home
                    mainActivity.clearFragmentBackStack();

                } else if (model.type == SlidingMenuAdapter.TYPE_RESORT_ITEM) {
                    // Area
                    ResortFragment resortFragment = ResortFragment.newInstance(model.areaModel);
                    // The area is passed along with the type so that the selection can later be
                    // matched to this exact area row.
                    mainActivity.showFragment(resortFragment, model.type, model.areaModel);

                } else if (model.type == SlidingMenuAdapter.TYPE_RESORTS_OVERVIEW_ITEM) {
                    // Resorts overview
                    ResortsOverviewFragment resortsOverviewFragment = ResortsOverviewFragment.newInstance(ResortsOverviewFragment.SelectionMode.FavoriteSelectionMode);
                    mainActivity.showFragment(resortsOverviewFragment, model.type);

                } else if (model.type == SlidingMenuAdapter.TYPE_FREESKI_TV_ITEM) {
                    // Salomon Freeski TV
                    WebsiteFragment websiteFragment = WebsiteFragment.newInstance(R.string.SalomonFreeskiTvTitle, R.string.SALOMON_FREESKI_TV_URL, GoogleAnalyticsManager.SALOMON_FREESKI_TV_PAGEVIEW);
                    mainActivity.showFragment(websiteFragment, model.type);

                } else if (model.type == SlidingMenuAdapter.TYPE_PRODUCTS_ITEM) {
                    // Salomon Products
                    WebsiteFragment websiteFragment = WebsiteFragment.newInstance(R.string.SalomonProductsTitle, R.string.SALOMON_PRODUCTS_URL, GoogleAnalyticsManager.SALOMON_PRODUCTS_PAGEVIEW);
                    mainActivity.showFragment(websiteFragment, model.type);

                } else if (model.type == SlidingMenuAdapter.TYPE_TEAM_ITEM) {
                    // Salomon Team
                    WebsiteFragment websiteFragment = WebsiteFragment.newInstance(R.string.SalomonTeamTitle, R.string.SALOMON_TEAM_URL, GoogleAnalyticsManager.SALOMON_TEAM_PAGEVIEW);
                    mainActivity.showFragment(websiteFragment, model.type);

                } else if (model.type == SlidingMenuAdapter.TYPE_SETTINGS_ITEM) {
                    // Settings
                    mainActivity.showFragment(new SettingsFragment(), model.type);

                } else if (model.type == SlidingMenuAdapter.TYPE_ABOUT_ITEM) {
                    // About
                    mainActivity.showFragment(new AboutFragment(), model.type);
                }
            }
        }
    };

    /**
     * Checks the first row matching the given selection and remembers it for rebuilds. With a null
     * area, the first row of that type wins; for example, TYPE_SETTINGS_ITEM checks the settings
     * row. With an area, only a row whose area equals it is checked, so among several favourites
     * only the matching one is highlighted. If nothing matches, no row changes, and the adapter
     * must already be set.
     */
    public void selectListItem(int typeItem, AreaModel areaModel) {
        _selectedTypeItem = typeItem;
        _selectedAreaModel = areaModel;
        int count = getListAdapter().getCount();
        for (int i = 0; i < count; i++) {
            ListViewItemModel model = (ListViewItemModel) getListAdapter().getItem(i);
            if (model.type == typeItem || (areaModel != null && model.areaModel == areaModel)) {
                if (areaModel == null) {
                    getListView().setItemChecked(i, true);
                    break;
                } else if (model.areaModel.equals(areaModel)) {
                    getListView().setItemChecked(i, true);
                    break;
                }
            }
        }
    }
    //endregion
}
