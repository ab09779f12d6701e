/*
 * Hosts any support Fragment named by class in the fragment extra, under the title from the title
 * extra. On first creation it loads that class by name, creates it with the no-argument
 * constructor and adds it to the container. A missing or unloadable class leaves the container
 * empty.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;

public class FragmentLoaderActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_loader);

        Intent intent = getIntent();
        String fragment = intent.getStringExtra("fragment");
        String title = intent.getStringExtra("title");
        setTitle(title);

        // When the activity is recreated, the fragment manager restores the fragment on its own,
        // so adding it again here would place a second copy in the container.
        if (savedInstanceState == null && fragment != null) {

            try {
                Class<Fragment> fragmentClazz = (Class<Fragment>) Class.forName(fragment);
                Fragment fragmentInstance;

                try {
                    // Needs a public no-argument constructor; otherwise the exception is swallowed
                    // and nothing is added.
                    fragmentInstance = fragmentClazz.newInstance();

                    getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragmentInstance).commit();
                } catch (InstantiationException | IllegalAccessException e) {

                }
            } catch (ClassNotFoundException e) {

            }
        }
    }
}
