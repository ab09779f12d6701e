/*
 * Builds the home screen: three action-bar tabs whose fragments swap into content_frame, plus a
 * back stack of screens pushed through showFragment. Each pushed screen is named by a tag, either
 * the menu item type alone or item type, area id and area type joined by underscores. The
 * back-stack listener parses that tag to highlight the matching sliding-menu item, and it hides
 * the tab bar while anything is stacked. On create the activity may jump to a screen named by a
 * notification extra. While the stored flag asks for it, the activity prompts for a main region,
 * saves it, posts it to the server and broadcasts MAIN_REGION_CHANGED_INTENT.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.SlidingMenuBaseActivity;
import com.zalvarex.android.Salomon.adapters.SlidingMenuAdapter;
import com.zalvarex.android.Salomon.helpers.APILoadHelper;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.managers.ImageCacheManager;
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.tasks.APILoadTask;
import com.zalvarex.android.Salomon.ui.fragments.ForecastFragment;
import com.zalvarex.android.Salomon.ui.fragments.ReportsFragment;
import com.zalvarex.android.Salomon.ui.fragments.ResortFragment;
import com.zalvarex.android.Salomon.ui.fragments.RoutesListFragment;
import com.zalvarex.android.Salomon.ui.fragments.WebsiteFragment;
import com.zalvarex.android.Salomon.utils.Appirater;

import java.util.HashMap;

public class MainActivity extends SlidingMenuBaseActivity {

    /**
     * Action of the local broadcast sent right after the user picks a main region in the startup
     * dialog.
     */
    public static final String MAIN_REGION_CHANGED_INTENT = "mainRegionChangedIntent";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setTitle(R.string.app_name);

        // Tab mode makes the three tabs added below appear in the action bar.
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // The order of these tabs fixes their positions: forecast is 0 and reports is 1. The
        // notification handling below selects tabs by those numbers.
        _addTab(ForecastFragment.class, getString(R.string.IndexTabBarForecast));
        _addTab(ReportsFragment.class, getString(R.string.IndexTabBarReports));
        _addTab(RoutesListFragment.class, getString(R.string.IndexTabBarRoutes));

        FragmentManager fm = getSupportFragmentManager();

        // Runs after every push or pop, keeping the menu highlight, the tab bar and the title in
        // step with the top of the stack.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();
                int backStackCount = fm.getBackStackEntryCount();

                if (backStackCount > 0) {
                    FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(backStackCount - 1);
                    String fragmentTag = backStackEntry.getName();

                    // A tag without an underscore is a plain item type, so "5" selects item 5. A
                    // tag such as "7_12_3" selects item 7, and the fragment found by the full tag
                    // supplies its area model. The cast requires any fragment pushed with an area
                    // model to be a ResortFragment.
                    if (!fragmentTag.contains("_")) {
                        slidingMenuFragment.selectListItem(Integer.valueOf(backStackEntry.getName()), null);
                    } else {
                        String[] tag = fragmentTag.split("_");

                        ResortFragment fragment = (ResortFragment) fm.findFragmentByTag(fragmentTag);
                        slidingMenuFragment.selectListItem(Integer.valueOf(tag[0]), fragment.getAreaModel());
                    }
                } else {
                    // An empty stack means the tabs are visible again, so the home item is selected.
                    slidingMenuFragment.selectListItem(SlidingMenuAdapter.TYPE_HOME_ITEM, null);
                }

                // Tabs show only when nothing is stacked, and only then does the title go back to
                // the app name.
                boolean isZeroBackStackCount = backStackCount == 0;
                showTabNavigation(isZeroBackStackCount);

                if (isZeroBackStackCount) {
                    setTitle(R.string.app_name);
                }
            }
        });

        ImageCacheManager.getSharedInstance().cleanCachePath();

        // A missing extra gives -1, which matches no branch below, so the default tab stays. A
        // recreated activity has handled its notification already.
        int type = savedInstanceState == null ? getIntent().getIntExtra("notificationType", -1) : -1;
        // The report id is read for any notification, but only type 2 uses it. It is -1 when
        // absent.
        int reportId = getIntent().getIntExtra("reportId", -1);

        // Type 0 opens the forecast tab. Type 1 pushes the Freeski TV web page under its menu
        // item. Type 2 opens the reports tab and then starts the comments screen for the report on
        // top of it.
        if (type == 0) {
            getSupportActionBar().setSelectedNavigationItem(0);
        } else if (type == 1) {
            WebsiteFragment websiteFragment = WebsiteFragment.newInstance(R.string.SalomonFreeskiTvTitle, R.string.SALOMON_FREESKI_TV_URL, GoogleAnalyticsManager.SALOMON_FREESKI_TV_PAGEVIEW);
            showFragment(websiteFragment, SlidingMenuAdapter.TYPE_FREESKI_TV_ITEM);
        } else if (type == 2) {
            getSupportActionBar().setSelectedNavigationItem(1);
            Intent intent = CommentsActivity.newIntent(this, reportId, MainActivity.class.getName());
            startActivity(intent);
        }

        // Runs after the notification handling, and does nothing unless the stored flag is set.
        _showMainRegionAlert();

        Appirater appirater = new Appirater(this);
        appirater.appLaunched(true);
    }

    private void _addTab(Class<? extends Fragment> clazz, String title) {
        ActionBar.Tab tab = getSupportActionBar().newTab();
        tab.setText(title);
        tab.setTabListener(new FragmentListener(clazz));
        getSupportActionBar().addTab(tab);
    }

    /**
     * One listener per tab keeps the fragment it created, so selecting the tab again reuses the
     * same instance. Reselect and unselect do nothing because the replace on selection already
     * swaps out the previous tab's fragment.
     */
    private final class FragmentListener implements ActionBar.TabListener {
        private final Class<? extends android.support.v4.app.Fragment> clazz;
        private Fragment fragment;

        public FragmentListener(Class<? extends android.support.v4.app.Fragment> clazz) {
            this.clazz = clazz;
        }

        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Created through the no-argument constructor on the first selection only. Each tab
            // fragment class needs a public one.
            if (fragment == null) {
                try {
                    fragment = clazz.newInstance();
                } catch (Exception e) {
                }
            }

            // Uses the transaction handed over by the action bar. It is not added to the back
            // stack, so switching tabs never fires the back-stack listener.
            ft.replace(R.id.content_frame, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }

        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }

    /**
     * The dialog cannot be cancelled, so a region must be picked. The tapped index is the position
     * in the MainRegion array.
     */
    private void _showMainRegionAlert() {
        if (UserDefaultsHelper.getMainRegionShowAlert()) {
            String[] mainRegionList = getResources().getStringArray(R.array.MainRegion);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(R.string.MainRegionChooseTitle);
            final Context activity = this;
            alertDialog.setItems(mainRegionList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int mainRegionIndex) {
                    // Clearing the flag first keeps later launches from showing the dialog again.
                    UserDefaultsHelper.setMainRegionShowAlert(false);
                    UserDefaultsHelper.setMainRegion(mainRegionIndex);

                    _syncMainRegion();

                    LocalBroadcastManager
                            .getInstance(activity)
                            .sendBroadcast(new Intent(MAIN_REGION_CHANGED_INTENT));
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Posts the stored region to the mainregions endpoint, with this activity as the task's
     * listener.
     */
    private void _syncMainRegion() {
        HashMap<String, String> paramsIndex = new HashMap<String, String>();
        paramsIndex.put("mainRegionId", String.valueOf(UserDefaultsHelper.getMainRegionForServer()));

        APILoadTask apiLoadTask = APILoadHelper.apiLoadTask("mainregions", "POST", null, paramsIndex);
        apiLoadTask.setListener(this);
        apiLoadTask.execute();
    }

    public void clearFragmentBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // Passing null with INCLUSIVE pops every entry. The back-stack listener then restores the
        // tabs and selects the home item.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // popBackStack is asynchronous, so the title is reset now rather than waiting for the
        // listener.
        setTitle(R.string.app_name);

        showContent();
    }

    public void showFragment(Fragment fragment, int itemType) {
        showFragment(fragment, itemType, null);
    }

    /**
     * The same tag names both the fragment and the back-stack entry, so the listener can parse the
     * item type and also find the fragment. For example, item 7 with area id 12 and area type 3
     * gives "7_12_3". The tab bar is hidden at once instead of waiting for the listener.
     */
    public void showFragment(Fragment fragment, int itemType, AreaModel areaModel) {
        String fragmentTag = String.valueOf(itemType);
        if (areaModel != null) {
            fragmentTag = itemType + "_" + areaModel.areaId + "_" + areaModel.type;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, fragment, fragmentTag);
        ft.addToBackStack(fragmentTag);
        ft.commit();

        showContent();
        showTabNavigation(false);
    }
}
