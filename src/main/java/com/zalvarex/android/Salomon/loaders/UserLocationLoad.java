package com.zalvarex.android.Salomon.loaders;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zalvarex.android.Salomon.interfaces.UserLocationLoadListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  This class searches for the user's location using the location services
 *  returned by the device.
 *
 */
public class UserLocationLoad {

    //Properties
    private LocationManager _locationManager;
    private Context _context;
    private Boolean _gpsEnabled = false, _networkEnabled = false;

    //Listener
    private UserLocationLoadListener _listener;

    //Timer
    private Timer _timeoutTimer;

    /**
     * Constructor.
     * @param context
     */
    public UserLocationLoad(Context context) {
        _context = context;
    }

    /**
     * Executes the load task of the user's location.
     */
    public void execute() {
        //Get the location providers
        _locationManager = (LocationManager)_context.getSystemService(Context.LOCATION_SERVICE);
        // A provider that throws on this check is treated as disabled, because the flag keeps its
        // false default.
        try {
            _gpsEnabled = _locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception e) {}
        try {
            _networkEnabled = _locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception e) {}

        //If not found any location provider, return an error and start no search
        if ((!_gpsEnabled) && (!_networkEnabled)) {
            _sendLoadError();
            return;
        }

        //Get the location providers updates
        if (_gpsEnabled)
            _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, _onLocationListenerGps);
        if (_networkEnabled)
            _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, _onLocationListenerNetwork);

        //Launch the timeoutTask to return the last location if no updates
        TimerTask timeoutTimerTask = new TimerTask() {
            @Override
            public void run() {
                _getLastLocation();
            }
        };

        _timeoutTimer = new Timer();
        // After 60000 ms (60 s) with no fresh fix, the search falls back to the last known
        // locations.
        _timeoutTimer.schedule(timeoutTimerTask, 60000);
    }

    /**
     * Gets the last location found. If there is gps and network location,
     * gets the last more recent.
     */
    private void _getLastLocation() {
        //Stop the timer thread and remove the updates
        _timeoutTimer.cancel();
        _locationManager.removeUpdates(_onLocationListenerGps);
        _locationManager.removeUpdates(_onLocationListenerNetwork);
        //Get the lastgps and network location
        Location lastGpsLocation = null, lastNetworkLocation = null;
        if (_gpsEnabled)
            lastGpsLocation = _locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (_networkEnabled)
            lastNetworkLocation = _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        //Order by time
        if ((lastGpsLocation != null) && (lastNetworkLocation != null)) {
            // Location.getTime() is in milliseconds since the epoch, so the larger value is the
            // more recent fix. On a tie, the network fix is reported.
            if (lastGpsLocation.getTime() > lastNetworkLocation.getTime())
                _sendLoadComplete(lastGpsLocation);
            else
                _sendLoadComplete(lastNetworkLocation);
        } else if (lastGpsLocation != null)
            _sendLoadComplete(lastGpsLocation);
        else if (lastNetworkLocation != null)
            _sendLoadComplete(lastNetworkLocation);
        else
            _sendLoadError();
    }

    /**
     * Sends to the listener a load complete with the location.
     * @param location
     */
    private void _sendLoadComplete(Location location) {
        if (_listener != null)
            _listener.onUserLocationLoadComplete(location);
    }

    /**
     * Sends to the listener a load error.
     */
    private void _sendLoadError() {
        if (_listener != null)
            _listener.onUserLocationLoadError();
    }

    /**
     * Listener to listen changes in location from GPS.
     */
    LocationListener _onLocationListenerGps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The listener is notified before cleanup. Cancelling the timer and removing both
            // listeners keeps any later fix or the timeout from reporting again.
            _sendLoadComplete(location);
            _timeoutTimer.cancel();
            _locationManager.removeUpdates(this);
            _locationManager.removeUpdates(_onLocationListenerNetwork);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {}

        @Override
        public void onProviderEnabled(String s) {}

        @Override
        public void onProviderDisabled(String s) {}
    };

    /**
     * Listener to listen changes in location from NETWORK.
     */
    LocationListener _onLocationListenerNetwork = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // This mirrors the GPS listener: the first fix from either provider wins and stops the
            // other.
            _sendLoadComplete(location);
            _timeoutTimer.cancel();
            _locationManager.removeUpdates(this);
            _locationManager.removeUpdates(_onLocationListenerGps);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {}

        @Override
        public void onProviderEnabled(String s) {}

        @Override
        public void onProviderDisabled(String s) {}
    };

    /**
     * Sets de listener
     * @param listener
     */
    public void setListener(UserLocationLoadListener listener) {
        _listener = listener;
    }

}
