/*
 * Sends a GET request in the background only to read the response's Content-type header, then
 * passes that value to the listener on the UI thread. A missing header or any exception gives
 * null, which is reported through onContentTypeLoadError.
 */
package com.zalvarex.android.Salomon.tasks;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.zalvarex.android.Salomon.MainApplication;
import com.zalvarex.android.Salomon.interfaces.ContentTypeLoadListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ContentTypeLoadTask extends AsyncTask<Void, Void, String> {

    private String _url;
    private ContentTypeLoadListener _listener;

    public ContentTypeLoadTask(String url) {
        _url = url;
    }

    @Override
    protected String doInBackground(Void... parameters) {
        String contentType = null;

        try {
            // The first argument is the user-agent string that the client sends.
            AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Powfinder", MainApplication.getContext());
            HttpGet request = new HttpGet(_url);
            HttpResponse httpResponse = httpClient.execute(request);
            // Only the already received headers are read after this, so the client is closed
            // straight after the request.
            httpClient.close();

            // Both branches return the header's own value: an exact "application/pdf" matches
            // first, and anything else, for example "text/html; charset=utf-8", is passed through
            // unchanged.
            if (httpResponse.getFirstHeader("Content-type") != null && httpResponse.getFirstHeader("Content-type").getValue().equals("application/pdf")) {
                contentType = "application/pdf";
            } else if (httpResponse.getFirstHeader("Content-type") != null) {
                contentType = httpResponse.getFirstHeader("Content-type").getValue();
            }

        }
        catch (Exception e) {
        }

        return contentType;
    }

    @Override
    protected void onPostExecute(String contentType) {

        if(_listener != null) {

            if (contentType != null) {
                _listener.onContentTypeLoadComplete(contentType);
            } else {
                _listener.onContentTypeLoadError();
            }

        }

    }

    public void setListener(ContentTypeLoadListener listener) {
        this._listener = listener;
    }
}
