/*
 * Shows the avalanche bulletin URL from the "data" extra in a WebView, after first asking
 * ContentTypeLoadTask for that URL's content type. onCreate starts the task with this activity as
 * its listener. On success the returned type decides whether the URL is rewritten before loading;
 * on error a dismissable alert is shown and nothing is loaded. The progress bar stays visible
 * until the WebView reports a finished page.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.interfaces.ContentTypeLoadListener;
import com.zalvarex.android.Salomon.tasks.ContentTypeLoadTask;

public class AvalancheBulletinActivity extends BaseActivity implements ContentTypeLoadListener {

    /**
     * Starts as the intent's "data" extra and may be replaced in _loadWebsite, so it always holds
     * the address that is actually loaded.
     */
    private String _url;
    private ProgressBar _progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avalanche_bulletin);
        setTitle(R.string.ResortAvalancheBulletinTitle);

        _url = getIntent().getStringExtra("data");
        _progressBar = (ProgressBar) findViewById(R.id.progressBar);
        _getContentType();
    }

    private void _getContentType() {
        ContentTypeLoadTask task = new ContentTypeLoadTask(_url);
        task.setListener(this);
        task.execute();
    }

    /**
     * Expects a non-null type; the match is exact, so a type carrying parameters such as a charset
     * takes the plain loading path.
     */
    private void _loadWebsite(String type) {
        // WebView cannot render a PDF itself, so a PDF URL is passed to the Google Docs viewer as
        // its encoded url parameter.
        if (type.equals("application/pdf")) {
            _url = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(_url);
        }

        WebViewClient webViewClient = new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden on the first finished page; nothing here shows it again for later
                // navigation inside the WebView.
                _progressBar.setVisibility(View.GONE);
            }
        };
        WebView websiteWebView = (WebView)findViewById(R.id.avalancheBulletinWebView);
        websiteWebView.getSettings().setJavaScriptEnabled(true);
        websiteWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        websiteWebView.setWebViewClient(webViewClient);
        websiteWebView.loadUrl(_url);
    }

    @Override
    public void onContentTypeLoadComplete(String contentType) {
        _loadWebsite(contentType);
    }

    @Override
    public void onContentTypeLoadError() {
        // Skips the dialog while the activity is finishing, since a dialog cannot attach to a
        // window that is being torn down.
        if (!isFinishing()){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.FeedbackErrorLoading);
            alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
            alertDialog.show();
        }
    }
}
