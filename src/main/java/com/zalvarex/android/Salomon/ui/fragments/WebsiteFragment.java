/*
 * Shows a web page whose title and address come from string resources chosen by the caller, with a
 * progress bar until the first page load finishes. The caller's choices travel through the
 * fragment's arguments and are read back once the view exists. An optional pageview name is sent
 * to the analytics manager each time the fragment starts.
 */
package com.zalvarex.android.Salomon.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseFragment;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;

public class WebsiteFragment extends BaseFragment {

    //region Fields
    private static final String ARGS_TITLE_RES = "titleRes";
    private static final String ARGS_URL_RES = "urlRes";
    private static final String ARGS_PAGEVIEW = "pageview";
    private ProgressBar _progressBar;
    private String _pageview;
    //endregion

    //region Initializing
    public static WebsiteFragment newInstance(int titleRes, int urlRes, String pageview) {
        WebsiteFragment websiteFragment = new WebsiteFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_TITLE_RES, titleRes);
        args.putInt(ARGS_URL_RES, urlRes);
        args.putString(ARGS_PAGEVIEW, pageview);
        websiteFragment.setArguments(args);
        return websiteFragment;
    }
    //endregion

    //region Overrides
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_website, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

        // Without arguments, no title is set and no page loads, so the progress bar is never
        // hidden.
        if (getArguments() != null) {
            int titleRes = getArguments().getInt(ARGS_TITLE_RES);
            int urlRes = getArguments().getInt(ARGS_URL_RES);
            // Read here and used in onStart, which the fragment lifecycle runs after view
            // creation, so the first start already has it.
            _pageview = getArguments().getString(ARGS_PAGEVIEW);
            setTitle(titleRes);
            _loadWebsite(getString(urlRes));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null pageview skips tracking, so callers can pass null to turn it off.
        if (_pageview != null) {
            GoogleAnalyticsManager.getSharedInstance().trackPageview(_pageview);
        }
    }
    //endregion

    //region Methods
    private void _loadWebsite(String url) {
        // The bar is hidden when any page finishes and is never shown again, so later navigation
        // inside the page shows no progress.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                _progressBar.setVisibility(View.GONE);
            }
        };

        WebView websiteWebView = (WebView) getView().findViewById(R.id.websiteWebView);
        websiteWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript and plugins are turned on so that script-driven pages render.
        websiteWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        websiteWebView.getSettings().setJavaScriptEnabled(true);
        websiteWebView.setWebViewClient(webViewClient);

        websiteWebView.loadUrl(url);
    }
    //endregion
}
