/*
 * Runs one HTTP GET or multipart POST off the UI thread and hands the parsed JSON reply to a
 * listener on the UI thread. The caller passes a URL and a method to the constructor, then sets
 * the optional post and image parameters and the listener before executing, because doInBackground
 * reads those fields on the worker thread. Device, app version and language values are added as
 * request headers to both kinds of request. Any failure (a network error, an empty entity, a body
 * that is not a JSON object, or a reply whose "error" field is true) leaves the result null, and
 * onPostExecute reports that as onApiLoadError.
 */
package com.zalvarex.android.Salomon.tasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.zalvarex.android.Salomon.MainApplication;
import com.zalvarex.android.Salomon.helpers.APILoadHelper;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.interfaces.APILoadListener;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class APILoadTask extends AsyncTask<Void, Void, JSONObject> {

    private String _url;
    private String _method;
    /**
     * Each value is sent as a UTF-8 text part on POST and is ignored on GET.
     */
    private HashMap<String, String> _postParamsIndex;
    /**
     * These binary parts are added to the POST body before the text parts and are ignored on GET.
     */
    private HashMap<String, ByteArrayBody> _imageParamsIndex;
    private APILoadListener _listener;
    /**
     * Position and type are never read by the request itself; they are stored so that whoever
     * holds the task can read them back through the getters.
     */
    private int _position;
    private int _type;

    public APILoadTask(String url, String method) {
        _url = url;
        _method = method;
    }

    @Override
    protected JSONObject doInBackground(Void... parameters) {
        JSONObject resultJsonObject = null;
        // If the package lookup fails, the empty string is what gets sent as the appVersion
        // header.
        String packageVersion = "";
        try {
            Context mainContext = MainApplication.getContext();
            packageVersion = mainContext.getPackageManager().getPackageInfo(mainContext.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Additional headers
        HashMap<String, String> configParamsIndex = new HashMap<String, String>();
        configParamsIndex.put("deviceId", UserDefaultsHelper.getDeviceId());
        configParamsIndex.put("deviceType", UserDefaultsHelper.getDeviceType());
        configParamsIndex.put("deviceToken", UserDefaultsHelper.getDeviceToken());
        configParamsIndex.put("appVersion", packageVersion);
        configParamsIndex.put("language", Locale.getDefault().getLanguage());

        HttpParams httpParameters = new BasicHttpParams();
        // This allows 30 s to connect and 60 s between reads; a POST raises the read timeout to
        // 120 s just below.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 60000);

        // The comparison is case-sensitive, so "post" in lower case takes the GET branch.
        if("POST".equals(_method)) {
            HttpConnectionParams.setSoTimeout(httpParameters, 120000);
        }

        try {
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse;

            // Form HTTP request
            if("POST".equals(_method)) {

                // Post
                HttpPost httpPost = new HttpPost(_url);
                MultipartEntity entity;
                entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                // Headers
                for (String paramKey : configParamsIndex.keySet()){
                    String paramValue = configParamsIndex.get(paramKey);
                    httpPost.addHeader(paramKey, paramValue);
                }

                // Image parameters
                if(_imageParamsIndex != null) {
                    for (String paramKey : _imageParamsIndex.keySet()) {
                        ByteArrayBody paramValue = _imageParamsIndex.get(paramKey);
                        entity.addPart(paramKey, paramValue);
                    }
                }

                // Other parameters
                if(_postParamsIndex != null) {
                    for (String paramKey : _postParamsIndex.keySet()) {
                        // Each string is wrapped as a UTF-8 body, so non-ASCII text is sent
                        // intact.
                        StringBody paramValue = new StringBody(_postParamsIndex.get(paramKey), Charset.forName("UTF-8"));
                        entity.addPart(paramKey, paramValue);
                    }
                }

                // Add entity to post
                httpPost.setEntity(entity);

                httpResponse = httpclient.execute(httpPost);

            } else { // GET

                HttpGet httpGet = new HttpGet(_url);

                // Headers
                for (String paramKey : configParamsIndex.keySet()){
                    String paramValue = configParamsIndex.get(paramKey);
                    httpGet.addHeader(paramKey, paramValue);
                }

                httpResponse = httpclient.execute(httpGet);

            }

            HttpEntity httpEntity = httpResponse.getEntity();

            if(httpEntity != null) {
                InputStream inputStream = httpEntity.getContent();
                String rawDataString = APILoadHelper.inputStreamToString(inputStream);

                // A body that is not a JSON object throws here, and the outer catch leaves the
                // result null.
                resultJsonObject = new JSONObject(rawDataString);

                // Discard responses flagged as errors; keep them if the flag is missing
                try {
                    // getBoolean throws when "error" is absent or not a boolean, and the empty
                    // catch then keeps the object.
                    if (resultJsonObject != null && resultJsonObject.getBoolean("error")) {
                        resultJsonObject = null;
                    }
                } catch (Exception jsonException) {
                }

                inputStream.close();
            }

        }
        catch (Exception e) {
        }

        return resultJsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject response) {

        // Without a listener, the result is simply dropped.
        if(_listener != null) {

            if (response != null) {
                _listener.onApiLoadComplete(this, response);
            } else {
                _listener.onApiLoadError(this);
            }

        }

    }

    /**
     * The map is kept by reference and must be set before execute, because doInBackground reads it
     * later.
     */
    public void setPostParamsIndex (HashMap<String, String> postParamsHash){
        this._postParamsIndex = postParamsHash;
    }
    public void setImageParamsIndex (HashMap<String, ByteArrayBody> imageParamsHash){
        this._imageParamsIndex = imageParamsHash;
    }
    public void setListener(APILoadListener listener) {
        this._listener = listener;
    }
    public void setPosition(int position) {
        this._position = position;
    }
    public int getPosition() {
        return _position;
    }
    public void setType(int type) {
        this._type = type;
    }
    public int getType() {
        return _type;
    }
}
