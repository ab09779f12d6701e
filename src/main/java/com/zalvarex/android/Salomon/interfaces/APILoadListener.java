/*
 * Callback contract through which an APILoadTask reports its JSON response or a failure.
 */
package com.zalvarex.android.Salomon.interfaces;

import com.zalvarex.android.Salomon.tasks.APILoadTask;

import org.json.JSONObject;

public interface APILoadListener {

    public void onApiLoadComplete(APILoadTask apiLoadTask, JSONObject response);

    public void onApiLoadError(APILoadTask apiLoadTask);

}
