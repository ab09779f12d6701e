/*
 * Hosts a ResortsOverviewFragment in the content frame and passes it the selection mode read from
 * the launch intent.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.ui.fragments.ResortsOverviewFragment;

public class ResortsOverviewActivity extends BaseActivity {

    /**
     * Launchers put a ResortsOverviewFragment.SelectionMode under this key, and onCreate reads it
     * back as a Serializable extra.
     */
    public static final String EXTRA_SELECTION_MODE = "selectionMode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resorts_overview);

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            ResortsOverviewFragment.SelectionMode selectionMode = (ResortsOverviewFragment.SelectionMode)getIntent().getSerializableExtra(EXTRA_SELECTION_MODE);
            ResortsOverviewFragment fragment = ResortsOverviewFragment.newInstance(selectionMode);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, fragment);
            ft.commit();
        }
    }

}
