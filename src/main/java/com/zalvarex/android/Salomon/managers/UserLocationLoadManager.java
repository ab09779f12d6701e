/*
 * Turns the device position into a named area. startLocating runs UserLocationLoad, and its
 * Location is sent as lat and lng to the location API. The areaId and name in the reply become an
 * AreaModel for the listener. Errors at either stage reach the listener as
 * onUserLocationLoadError. The _isLocating flag blocks a new search until the current one ends.
 */
package com.zalvarex.android.Salomon.managers;

import android.location.Location;

import com.zalvarex.android.Salomon.MainApplication;
import com.zalvarex.android.Salomon.helpers.APILoadHelper;
import com.zalvarex.android.Salomon.interfaces.APILoadListener;
import com.zalvarex.android.Salomon.interfaces.UserLocationLoadListener;
import com.zalvarex.android.Salomon.loaders.UserLocationLoad;
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.tasks.APILoadTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the user's location.
 */
public class UserLocationLoadManager implements UserLocationLoadListener, APILoadListener {

    //Instantiation
    private static UserLocationLoadManager _sharedInstance;

    private UserLocationLoadManager() {}

    /**
     * The first call also runs _init, so the UserLocationLoad exists before startLocating uses it.
     */
    public static synchronized UserLocationLoadManager getSharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new UserLocationLoadManager();
            _sharedInstance._init();
        }
        return  _sharedInstance;
    }

    //Init
    private void _init() {
        _isLocating = false;
        // One UserLocationLoad is reused for every search, with this manager as its listener.
        _userLocationLoad = new UserLocationLoad(MainApplication.getContext());
        _userLocationLoad.setListener(this);
    }

    //Properties
    private UserLocationLoad _userLocationLoad;
    private Location _userLocation;
    private Boolean _isLocating;

    //Listener
    private UserLocationLoadListener _listener;

    /**
     * Loads the name of the zone.
     */
    private void _loadLocation() {
        HashMap<String, String> paramsIndex = new HashMap<>();
        // Coordinates go as decimal strings; for example, latitude 45.5 becomes "45.5".
        paramsIndex.put("lat", String.valueOf(_userLocation.getLatitude()));
        paramsIndex.put("lng", String.valueOf(_userLocation.getLongitude()));

        APILoadTask apiLoadTask = APILoadHelper.apiLoadTask("location", "GET", null, paramsIndex);
        apiLoadTask.setListener(this);
        apiLoadTask.execute();
    }

    private void _sendLoadComplete(AreaModel areaModel) {
        // Clearing the flag before notifying lets the listener start a new search from inside its
        // callback.
        _isLocating = false;
        if (_listener != null)
            _listener.onUserLocationLoadComplete(areaModel);
    }

    private void _sendLoadError() {
        _isLocating = false;
        if (_listener != null)
            _listener.onUserLocationLoadError();
    }

    //User location load interface
    @Override
    public void onUserLocationLoadComplete(Location userLocation) {
        _userLocation = userLocation;
        // The Location is not forwarded; the listener hears only after the area lookup finishes.
        _loadLocation();
    }

    @Override
    public void onUserLocationLoadError() {
        _sendLoadError();
    }

    /**
     * UserLocationLoad reports only Location values, so this overload has nothing to do here.
     */
    @Override
    public void onUserLocationLoadComplete(AreaModel areaModel) {
        //Dummy
    }

    //API load interface
    @Override
    public void onApiLoadComplete(APILoadTask apiLoadTask, JSONObject response) {
        try {
            // Expects {"response": {"areaId": int, "name": string}}; a missing key or wrong type
            // throws JSONException and is reported as an error.
            JSONObject responseObj = response.getJSONObject("response");
            AreaModel areaModel = new AreaModel();
            areaModel.areaId = responseObj.getInt("areaId");
            areaModel.areaName = responseObj.getString("name");
            _sendLoadComplete(areaModel);
        } catch (JSONException e) {
            _sendLoadError();
        }
    }

    @Override
    public void onApiLoadError(APILoadTask apiLoadTask) {
        _sendLoadError();
    }

    /**
     * If not yet locating, start the user location search process.
     */
    public void startLocating() {
        // Calls made during a running search are ignored, so only one search runs at a time.
        if (!_isLocating) {
            _isLocating = true;
            _userLocationLoad.execute();
        }
    }

    /**
     * Sets the listener.
     * @param listener
     */
    public void setListener(UserLocationLoadListener listener) {
        _listener = listener;
    }

}
