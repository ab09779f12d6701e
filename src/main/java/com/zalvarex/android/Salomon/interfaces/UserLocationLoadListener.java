/*
 * Callback for location results: a raw Location from UserLocationLoad, an AreaModel from
 * UserLocationLoadManager, or an error.
 */
package com.zalvarex.android.Salomon.interfaces;

import android.location.Location;

import com.zalvarex.android.Salomon.models.AreaModel;

public interface UserLocationLoadListener {

    public void onUserLocationLoadComplete(Location userLocation);

    public void onUserLocationLoadComplete(AreaModel areaModel);

    public void onUserLocationLoadError();

}
