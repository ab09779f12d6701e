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
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.models.ListViewItemModel;
import com.zalvarex.android.Salomon.ui.activities.MainActivity;

import java.util.ArrayList;

/**
 * Sidebar list built from type-coded rows. It re-fills itself when favorite areas change and keeps
 * the last selected row checked.
 */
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
        // Single choice so only one row shows as checked at a time.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        getListView().setLongClickable(false);
        getListView().setOnItemClickListener(_onItemClickListener);
        // Registered before the first fill so favorite changes after this point rebuild the list.
        DatabaseManager.getSharedInstance().setListener(this);
        _populateList();
    }

    /**
     * Type codes 0–7 set here must match the branches in _onItemClickListener. Rows are ordered by
     * section: Home (no header), areas, Salomon, other.
     */
    private void _populateList() {
        SlidingMenuAdapter sidebarAdapter = new SlidingMenuAdapter(getActivity());
        ArrayList<ListViewItemModel> homeItems = new ArrayList<ListViewItemModel>();
        ArrayList<ListViewItemModel> areasItems = new ArrayList<ListViewItemModel>();
        ArrayList<ListViewItemModel> salomonItems = new ArrayList<ListViewItemModel>();
        ArrayList<ListViewItemModel> otherItems = new ArrayList<ListViewItemModel>();

        // Home
        ListViewItemModel homeItem = new ListViewItemModel(0, null);
        homeItems.add(homeItem);

        // Favorite areas
        ArrayList<AreaModel> areasList = DatabaseManager.getSharedInstance().getFavoriteAreas();
        // A null favorites list leaves only the resorts overview row in the areas section.
        if (areasList != null) {
            for (int i = 0, length = areasList.size(); i < length; i++) {
                ListViewItemModel areaItem = new ListViewItemModel(1, areasList.get(i));
                areasItems.add(areaItem);
            }
        }
        // Resorts overview
        ListViewItemModel resortsOverviewItem = new ListViewItemModel(2, null);
        // Added after the favorites so it always closes the areas section.
        areasItems.add(resortsOverviewItem);

        // Salomon Freeski TV
        ListViewItemModel freeskiItem = new ListViewItemModel(3, null);
        salomonItems.add(freeskiItem);

        // Salomon Products
        ListViewItemModel productsItem = new ListViewItemModel(4, null);
        salomonItems.add(productsItem);

        // Salomon Team
        ListViewItemModel teamItem = new ListViewItemModel(5, null);
        salomonItems.add(teamItem);

        // Settings
        ListViewItemModel settingsItem = new ListViewItemModel(6, null);
        otherItems.add(settingsItem);

        // About
        ListViewItemModel aboutItem = new ListViewItemModel(7, null);
        otherItems.add(aboutItem);

        // Null header keeps Home as a bare row at the top.
        sidebarAdapter.addItems(homeItems, null);
        sidebarAdapter.addItems(areasItems, getActivity().getString(R.string.ResortsSection));
        sidebarAdapter.addItems(salomonItems, getActivity().getString(R.string.SalomonSection));
        sidebarAdapter.addItems(otherItems, getActivity().getString(R.string.OtherSection));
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
        // The rebuild installs a new adapter, so the stored selection is applied to it again.
        _populateList();
        selectListItem(_selectedTypeItem, _selectedAreaModel);
    }
    //endregion

    //region Actions
    AdapterView.OnItemClickListener _onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Clicks arriving after the fragment is detached are ignored. The cast assumes the
            // host is MainActivity.
            if (getActivity() != null) {
                MainActivity mainActivity = (MainActivity) getActivity();
                ListViewItemModel model = (ListViewItemModel) getListAdapter().getItem(position);
                if (model.type == 0) {
                    // Home
                    mainActivity.clearFragmentBackStack();

                } else if (model.type == 1) {
                    // Area
                    ResortFragment resortFragment = ResortFragment.newInstance(model.areaModel);
                    // Area rows also pass their area so the activity knows which area is shown,
                    // not just the type.
                    mainActivity.showFragment(resortFragment, model.type, model.areaModel);

                } else if (model.type == 2) {
                    // Resorts overview
                    ResortsOverviewFragment resortsOverviewFragment = ResortsOverviewFragment.newInstance(ResortsOverviewFragment.SelectionMode.FavoriteSelectionMode);
                    mainActivity.showFragment(resortsOverviewFragment, model.type);

                } else if (model.type == 3) {
                    // Salomon Freeski TV
                    WebsiteFragment websiteFragment = WebsiteFragment.newInstance(R.string.SalomonFreeskiTvTitle, R.string.SALOMON_FREESKI_TV_URL, "/android/salomon/freeski_tv");
                    mainActivity.showFragment(websiteFragment, model.type);

                } else if (model.type == 4) {
                    // Salomon Products
                    WebsiteFragment websiteFragment = WebsiteFragment.newInstance(R.string.SalomonProductsTitle, R.string.SALOMON_PRODUCTS_URL, "/android/salomon/products");
                    mainActivity.showFragment(websiteFragment, model.type);

                } else if (model.type == 5) {
                    // Salomon Team
                    WebsiteFragment websiteFragment = WebsiteFragment.newInstance(R.string.SalomonTeamTitle, R.string.SALOMON_TEAM_URL, "/android/salomon/team");
                    mainActivity.showFragment(websiteFragment, model.type);

                } else if (model.type == 6) {
                    // Settings
                    mainActivity.showFragment(new SettingsFragment(), model.type);

                } else if (model.type == 7) {
                    // About
                    mainActivity.showFragment(new AboutFragment(), model.type);
                }
            }
        }
    };

    /**
     * With no area, the first row of the given type is checked. With an area, only a row whose
     * area equals it is checked. The values are stored first so a later rebuild can re-check the
     * same row.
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
