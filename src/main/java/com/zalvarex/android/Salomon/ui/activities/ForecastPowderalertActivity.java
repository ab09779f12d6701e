/*
 * Displays a powder alert passed as a serialized PowderAlert in the dataProvider extra. _setupView
 * reads an HTML template from the app assets, fills it with the alert content and loads the result
 * into a WebView. It also wires the share button, which joins the alert's share text and link into
 * a plain-text send intent shown through a chooser.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.models.PowderAlert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ForecastPowderalertActivity extends BaseActivity {

    private PowderAlert mPowderAlert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast_powderalert);
        setTitle(R.string.PowderalertTitle);

        mPowderAlert = (PowderAlert) getIntent().getSerializableExtra("dataProvider");

        _setupView();
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.FORECAST_POWDERALERT_PAGEVIEW);
    }

    private void _setupView() {
        // WebView
        WebView powderalertWebView = (WebView) findViewById(R.id.powderalertWebView);
        // The button is looked up before the template is read, so it is wired even when reading
        // the asset fails.
        Button shareButton = (Button) findViewById(R.id.shareButton);

        powderalertWebView.setBackgroundColor(Color.parseColor("#000000"));
        // Overlay the scroll bar inside the content
        powderalertWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        BufferedReader reader;
        String line;

        // If the asset cannot be read, the WebView is left without content.
        try {
            StringBuilder htmlWrapper = new StringBuilder();
            InputStream inputStream = getAssets().open("webViewPowderalertFormat.txt");
            reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = reader.readLine()) != null) {
                // Lines are appended without line breaks, so the HTML reaches the WebView as a
                // single line.
                htmlWrapper.append(line);
            }
            reader.close();

            // The template is a format string: its placeholder receives the content, so any
            // literal percent sign in it must be written as %% for formatting to succeed.
            String powderAlertHTML = String.format(htmlWrapper.toString(), mPowderAlert.content);
            powderalertWebView.loadDataWithBaseURL(null, powderAlertHTML, "text/html", "utf-8", null);
        } catch (IOException e) {
            // Empty
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _sharePowderalert();
            }
        });
    }

    private void _sharePowderalert() {
        // Example: text "Snow" with link L gives "Snow L"; only a link gives just L; neither gives
        // an empty string.
        String shareText = "";

        if (!TextUtils.isEmpty(mPowderAlert.shareText)) {
            shareText = mPowderAlert.shareText;
        }

        if (!TextUtils.isEmpty(mPowderAlert.shareLink)) {
            if (!shareText.equalsIgnoreCase("")) {
                shareText += " ";
            }

            shareText += mPowderAlert.shareLink;
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        // The chooser title reuses the CameraChooseButton string.
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.CameraChooseButton)));
    }
}
