/*
 * Displays the page at the "url" extra in a WebView with JavaScript enabled and hides the progress
 * bar once the page has finished loading. The inherited report button flag is turned off for this
 * screen.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;

public class WebsiteActivity extends BaseActivity {

    /**
     * Package-private key, so only classes in this package can name it when they build the intent.
     */
    static final String EXTRA_URL = "url";

    private ProgressBar _progressBar;

    // region overriding BaseActivity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_website);

        String url = getIntent().getStringExtra(EXTRA_URL);

        // Set before any menu is built, so BaseActivity can leave out its report button for this
        // screen.
        showReportButton = false;

        _progressBar = (ProgressBar) findViewById(R.id.progressBar);

        _loadWebsite(url);
    }

    // endregion

    // region private methods

    private void _loadWebsite(String url) {
        WebViewClient client = new WebViewClient() {
            // Runs after every finished page load; after the first one the bar stays gone, since
            // nothing shows it again.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // hide loading view
                _progressBar.setVisibility(View.GONE);
            }
        };

        WebView websiteWebView = (WebView) findViewById(R.id.websiteWebView);
        websiteWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript and plugins are enabled so that pages which need them render inside the app
        // rather than in a browser.
        websiteWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        websiteWebView.getSettings().setJavaScriptEnabled(true);
        // Setting a client keeps link navigation inside this WebView and provides the
        // onPageFinished callback above.
        websiteWebView.setWebViewClient(client);
        websiteWebView.loadUrl(url);
    }

    // endregion
}
