/*
 * Shows a terrain map carrying a snow overlay image and markers for weather locations. Data may
 * arrive before or after the asynchronous map is ready: the setters render at once if the map
 * exists, and otherwise onMapReady renders after the next layout. showData clears the map, sets
 * the camera, starts the image download and adds markers whose titles are list indices. Those
 * indices are read back to fill info windows and to open the forecast screen for the tapped
 * location.
 */
package com.zalvarex.android.Salomon.ui.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.helpers.ForecastHelper;
import com.zalvarex.android.Salomon.helpers.MeasurementHelper;
import com.zalvarex.android.Salomon.models.WeatherLocation;
import com.zalvarex.android.Salomon.rest.dto.SnowmapData;
import com.zalvarex.android.Salomon.ui.activities.ForecastDaysActivity;

import java.util.List;

public class ForecastSnowmapView extends RelativeLayout implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {
    //region Fields
    private GroundOverlay mGroundOverlay;
    private GoogleMap mGoogleMap;
    private SnowmapData mSnowmapData;
    /**
     * Set in showData before the download starts and used to place the bitmap once it arrives.
     */
    private LatLngBounds mOverlayBounds;
    private List<WeatherLocation> mWeatherLocationList;
    //endregion

    //region Initializing
    public ForecastSnowmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.view_forecast_snowmap, this, true);

        MapView mapView = (MapView) view.findViewById(R.id.map_view);
        // The MapView is driven by hand, with no saved state, and is resumed at once; getMapAsync
        // later calls onMapReady.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(this);
    }
    //endregion

    //region Setters
    public void setSnowmapData(SnowmapData snowmapData) {
        mSnowmapData = snowmapData;
        if (mGoogleMap != null) {
            showData();
        }
    }

    public void setMapData(SnowmapData snowmapData, List<WeatherLocation> weatherLocationList) {
        mSnowmapData = snowmapData;
        mWeatherLocationList = weatherLocationList;
        if (mGoogleMap != null) {
            showData();
        }
    }
    //endregion

    //region OnMapReadyCallback
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mGoogleMap.setOnInfoWindowClickListener(this);

        MapsInitializer.initialize(getContext());

        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

        if (mSnowmapData != null) {
            // The camera bounds need the map's size, so the data is shown once the view is laid
            // out.
            post(new Runnable() {
                @Override
                public void run() {
                    showData();
                }
            });
        }
    }
    //endregion

    //region Methods
    private void showData() {
        // Markers and overlay of earlier data go, so marker titles always index the current list.
        mGoogleMap.clear();
        if (mSnowmapData != null) {
            LatLng southWest = new LatLng(mSnowmapData.south, mSnowmapData.west);
            LatLng northEast = new LatLng(mSnowmapData.north, mSnowmapData.east);

            mOverlayBounds = LatLngBounds.builder().include(southWest).include(northEast).build();
            // When locations are also present, their camera move below comes later and sets the
            // final view.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mOverlayBounds, 0));

            // The download is asynchronous; the overlay appears in onBitmapLoaded, using the
            // bounds computed above.
            downloadOverlayImage(mSnowmapData.overlay);
        }

        if (mWeatherLocationList != null && mWeatherLocationList.size() > 0) {

            LatLngBounds.Builder latLngBoundsBuilder = LatLngBounds.builder();
            LatLngBounds latLngBounds;

            for (int i = 0, length = mWeatherLocationList.size(); i < length; i++) {
                WeatherLocation weatherLocation = mWeatherLocationList.get(i);
                LatLng latLng = new LatLng(weatherLocation.latitude, weatherLocation.longitude);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromResource(ForecastHelper.getWeatherLocationTypeMarkerDrawableRes(weatherLocation.locationType)));
                // The title holds the list index, used to look the location up again
                markerOptions.title(String.valueOf(i));
                markerOptions.position(latLng);
                mGoogleMap.addMarker(markerOptions);
                latLngBoundsBuilder.include(latLng);
            }
            latLngBounds = latLngBoundsBuilder.build();
            // The bounds are padded by 50 pixels so that markers at the edges are not cut off.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 50));
        }
    }
    //endregion

    //region Actions
    private void downloadOverlayImage(String overlay) {
        // The target is held in a field, since Picasso keeps only a weak reference to targets.
        Picasso.with(getContext()).load(overlay).into(picassoTarget);
    }

    private void addGroundoverlay(Bitmap bitmap) {
        if (mGroundOverlay != null) {
            mGroundOverlay.remove();
        }
        GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                .transparency(0.3f)
                .positionFromBounds(mOverlayBounds);
        mGroundOverlay = mGoogleMap.addGroundOverlay(groundOverlayOptions);
    }
    //endregion

    //region Picasso target
    private Target picassoTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            addGroundoverlay(bitmap);
        }

        // On failure no overlay is shown, as showData has cleared the earlier one.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };
    //endregion

    //region GoogleMap methods
    @Override
    public void onInfoWindowClick(Marker marker) {
        // The marker's title is turned back into the list index set in showData.
        int index = Integer.valueOf(marker.getTitle());
        WeatherLocation weatherLocation = mWeatherLocationList.get(index);

        Intent intent = ForecastDaysActivity.newIntent(getContext(), weatherLocation.locationId, weatherLocation.name, weatherLocation.elevation);
        getContext().startActivity(intent);
    }
    //endregion

    //region Interface
    public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        //region Fields
        private final View mContentView;
        //endregion

        //region Initializing
        public CustomInfoWindowAdapter() {
            // One content view is inflated once and refilled for every marker that is shown.
            mContentView = LayoutInflater.from(getContext()).inflate(R.layout.map_info_window_forecast, null);
        }
        //endregion

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame, so only the contents come from
            // getInfoContents.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            int index = Integer.valueOf(marker.getTitle());
            WeatherLocation weatherLocation = mWeatherLocationList.get(index);
            // The elevation is in metres and is formatted for display by MeasurementHelper.
            double elevationMeters = weatherLocation.elevation;

            TextView titleTextView = ((TextView) mContentView.findViewById(R.id.title_text_view));
            TextView elevationTextView = ((TextView) mContentView.findViewById(R.id.elevation_text_view));

            titleTextView.setText(weatherLocation.name);
            elevationTextView.setText(MeasurementHelper.lengthFromMetersReadable(elevationMeters));

            return mContentView;
        }
    }
    //endregion
}
