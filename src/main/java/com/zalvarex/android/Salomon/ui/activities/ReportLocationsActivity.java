/*
 * Shows ReportLocationsFragment in the fragmentContainer of a fragment-loader layout, under the
 * update-location title. The fragment is added only on first creation. After recreation the
 * fragment manager restores it, so no second copy is stacked.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.os.Bundle;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.ui.fragments.ReportLocationsFragment;

/**
 * Hosts ReportLocationsFragment, which sets this screen's result with the picked location and
 * finishes it.
 */
public class ReportLocationsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        showReportButton = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_loader);
        setTitle(R.string.UpdateLocationTitle);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new ReportLocationsFragment()).commit();
        }
    }
}
