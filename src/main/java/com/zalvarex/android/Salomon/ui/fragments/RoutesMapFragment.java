/*
 * Draws ski routes on an embedded map: orange polylines for the way up, filled polygons coloured
 * by passport for the way down, and thin black aerialway lines that appear only while in view.
 * Callers add routes through addRoute, addRouteDimmed, addRoutes or addAerialways, then call
 * zoomToBounds and showMap. Shapes are drawn only if onMapReady has already set mGoogleMap, but
 * full-strength points are still collected in mLatLngBoundsBuilder. A tap inside a full-strength
 * way-down polygon drops a transparent marker titled with the polygon's index, and both the
 * info-window adapter and the info-window click use that index to find the route in mRoutes.
 */
package com.zalvarex.android.Salomon.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.enums.Passport;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.ui.activities.RouteActivity;
import com.zalvarex.android.Salomon.ui.views.MapTypeSwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutesMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener {

	private GoogleMap mGoogleMap;
	private MapView mMapView;
	private MapTypeSwitchButton mMapTypeButton;
	/**
	 * Collects points only from non-dimmed routes, so zoomToBounds frames the highlighted routes
	 * and ignores dimmed context.
	 */
	private LatLngBounds.Builder mLatLngBoundsBuilder;
	private ArrayList<Polyline> mAerialwayPolylines;
	/**
	 * Parallel to mRoutes: _addWaydown appends to both together, so index i in one matches index i
	 * in the other, which lets a marker title carry a route by position.
	 */
	private List<Polygon> mWayDownPolygons;
	private List<JSONObject> mRoutes;
	/**
	 * Defaults to false, so map taps do nothing until showInfoWindows(true) is called.
	 */
	private boolean mShowInfoWindows;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_routes_map, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // The map arrives asynchronously. Until onMapReady runs, mGoogleMap is null: shapes added
        // earlier are not drawn, but their points still extend the zoom bounds.
        // The served SupportMapFragment is an androidx fragment, so a MapView is hosted instead,
        // with this fragment's lifecycle forwarded to it.
        mMapView = new MapView(getContext());
        ((ViewGroup) view.findViewById(R.id.map_container)).addView(mMapView);
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

		mMapTypeButton = (MapTypeSwitchButton) getView().findViewById(R.id.map_type_button);
		mMapTypeButton.setVisibility(View.INVISIBLE);
		mAerialwayPolylines = new ArrayList<Polyline>();
		mLatLngBoundsBuilder = LatLngBounds.builder();

		mRoutes = new ArrayList<JSONObject>();
		mWayDownPolygons = new ArrayList<Polygon>();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MapView needs each lifecycle callback forwarded; resume is passed on after the
		// superclass call, while pause and destroy are passed on before it.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		mMapView.onDestroy();
		super.onDestroyView();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	/**
	 * Called only from onMapReady, so the map is set by then; the null check covers the map
	 * listeners, while the button setup below runs regardless.
	 */
	private void setupMap() {
		if (mGoogleMap != null) {
            mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
			mGoogleMap.setOnCameraChangeListener(this);
			mGoogleMap.setOnMapClickListener(this);
			mGoogleMap.setOnInfoWindowClickListener(this);
			mGoogleMap.setMapType(UserDefaultsHelper.getUserMapType());
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
		}

		mMapTypeButton.setMapType(UserDefaultsHelper.getUserMapType());
		mMapTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles between terrain and satellite; any other current type, for example
				// normal, switches to terrain. The choice is persisted, so the next setupMap
				// starts with it.
				int mapType = mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_TERRAIN;

				mGoogleMap.setMapType(mapType);
				mMapTypeButton.setMapType(mapType);
				UserDefaultsHelper.setUserMapType(mapType);
			}
		});
	}

	/**
	 * Stops at the first element that is not a JSON object: routes before it stay on the map and
	 * later ones are skipped.
	 */
	public void addRoutes(JSONArray routes) {
		try {
			int count = routes.length();
			for (int i = 0; i < count; i++) {
				JSONObject routeData = routes.getJSONObject(i);
				addRoute(routeData);
			}
		} catch (JSONException ignore) {
		}
	}

	/**
	 * A missing "routeWayup" key throws here and also skips the way-down polygon, whereas a bad
	 * point inside either helper is caught there and does not stop the other helper.
	 */
	public void addRoute(JSONObject routeData) {
		try {
			if (routeData.has("aerialways")) {
				_addAerialways(routeData.getJSONArray("aerialways"));
			}
			_addWayup(routeData.getJSONArray("routeWayup"), false);
			_addWaydown(routeData, false);
		} catch (JSONException ignore) {
		}
	}

	/**
	 * Same as addRoute, except the shapes are drawn more transparent, kept out of the zoom bounds
	 * and not registered for tap lookup; aerialways are added at full strength either way.
	 */
	public void addRouteDimmed(JSONObject routeData) {
		try {
			if (routeData.has("aerialways")) {
				_addAerialways(routeData.getJSONArray("aerialways"));
			}
			_addWayup(routeData.getJSONArray("routeWayup"), true);
			_addWaydown(routeData, true);
		} catch (JSONException ignore) {
		}
	}

	public void addAerialways(JSONArray aerialways) {
		_addAerialways(aerialways);
	}

	private void _addAerialways(JSONArray aerialways) {
		try {
			if (aerialways != null && aerialways.length() > 0) {
				int count = aerialways.length();
				for (int i = 0; i < count; i++) {
					PolylineOptions options = new PolylineOptions();
					// Created hidden; _redrawAerialways decides visibility on every camera change.
					options.visible(false);
					options.width(2);
					options.color(Color.BLACK);
					options.geodesic(true);

					JSONObject aerialwayData = aerialways.getJSONObject(i);
					JSONArray path = aerialwayData.getJSONArray("path");
					int pathCount = path.length();
					for (int j = 0; j < pathCount; j++) {
						JSONObject pathPosition = path.getJSONObject(j);
						double latitude = pathPosition.getDouble("lat");
						double longitude = pathPosition.getDouble("lng");
						LatLng latlng = new LatLng(latitude, longitude);
						options.add(latlng);
					}

					// An aerialway with an empty path adds no polyline and is not tracked.
					if (pathCount > 0 && mGoogleMap != null) {
						Polyline aerialwayPolyline = mGoogleMap.addPolyline(options);
						mAerialwayPolylines.add(aerialwayPolyline);
					}
				}
			}
		} catch (JSONException ignore) {
		}
	}

	private void _addWayup(JSONArray wayup, boolean dimmed) {
		try {
			if (wayup != null && wayup.length() > 0) {
				PolylineOptions options = new PolylineOptions();
				options.width(2);
				// The two colours differ only in their alpha byte (0x99 versus 0x33, that is 153
				// versus 51), so a dimmed way up is drawn at a third of the opacity.
				if (!dimmed)
					options.color(Color.parseColor("#99FF7D00"));
				else
					options.color(Color.parseColor("#33FF7D00"));

				options.geodesic(true);

				int count = wayup.length();
				for (int i = 0; i < count; i++) {
					JSONObject wayupPosition = wayup.getJSONObject(i);
					double latitude = wayupPosition.getDouble("lat");
					double longitude = wayupPosition.getDouble("lng");
					LatLng latlng = new LatLng(latitude, longitude);

					if (!dimmed)
						mLatLngBoundsBuilder.include(latlng);

					options.add(latlng);
				}

				if (mGoogleMap != null)
					mGoogleMap.addPolyline(options);
			}
		} catch (JSONException ignore) {
		}
	}

	private void _addWaydown(JSONObject routeData, boolean dimmed) {
		try {
			JSONArray wayDown = routeData.getJSONArray("routeWaydown");
			int passportId = routeData.getInt("passportWaydown");
			// passportWaydown is used as the enum ordinal, so it must lie between 0 and
			// Passport.values().length - 1.
			Passport passport = Passport.values()[passportId];

			if (wayDown != null && wayDown.length() > 0) {
				PolygonOptions options = new PolygonOptions();
				if (!dimmed)
					options.fillColor(passport.getColorForMap());
				else
					options.fillColor(passport.getDimmedColorForMap());

				options.strokeColor(Color.RED);
				// A zero stroke width means only the fill is visible.
				options.strokeWidth(0);
				options.geodesic(true);

				int count = wayDown.length();
				for (int i = 0; i < count; i++) {
					JSONObject wayDownPosition = wayDown.getJSONObject(i);
					double latitude = wayDownPosition.getDouble("lat");
					double longitude = wayDownPosition.getDouble("lng");
					LatLng latlng = new LatLng(latitude, longitude);

					if (!dimmed)
						mLatLngBoundsBuilder.include(latlng);

					options.add(latlng);
				}

				// A polygon and its route data are recorded only when the map exists and the route
				// is not dimmed, which keeps mWayDownPolygons and mRoutes the same length.
				if (mGoogleMap != null) {
					Polygon polygon = mGoogleMap.addPolygon(options);
					if (!dimmed) {
						mWayDownPolygons.add(polygon);
						mRoutes.add(routeData);
					}
				}
			}

		} catch (JSONException ignore) {
		}
	}

	private void _redrawAerialways() {
		if (mGoogleMap == null)
			return;

		// A polyline is shown when at least one of its vertices lies inside the current visible
		// region; otherwise it is hidden.
		LatLngBounds bounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;

		int count = mAerialwayPolylines.size();
		for (int i = 0; i < count; i++) {
			boolean visible = false;

			Polyline polyline = mAerialwayPolylines.get(i);
			int polylineCount = polyline.getPoints().size();
			for (int j = 0; j < polylineCount; j++) {
				LatLng pointLatLng = polyline.getPoints().get(j);
				if (bounds.contains(pointLatLng)) {
					visible = true;
					break;
				}
			}

			polyline.setVisible(visible);
		}
	}

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        setupMap();
    }

	@Override
	public void onCameraChange(CameraPosition position) {
		// Re-evaluated on every camera move, so panning or zooming shows and hides aerialways.
		_redrawAerialways();
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (!mShowInfoWindows)
			return;

		// Polygons are tested in insertion order, and only the first one containing the tap gets a
		// marker; the true argument makes PolyUtil use geodesic edges, matching the polygons'
		// geodesic option.
		int count = mWayDownPolygons.size();
		for (int i = 0; i < count; i++) {
			Polygon polygon = mWayDownPolygons.get(i);
			boolean locationInPolygon = PolyUtil.containsLocation(latLng, polygon.getPoints(), true);

			if (locationInPolygon) {
				MarkerOptions options = new MarkerOptions();
				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.transparant_marker));
				// The title carries the polygon index, for example "2" for the third polygon,
				// which getInfoContents and onInfoWindowClick parse back to read mRoutes.get(2).
				options.title(String.valueOf(i));
				options.position(latLng);

				if (mGoogleMap != null) {
					Marker marker = mGoogleMap.addMarker(options);
					marker.showInfoWindow();
				}

				break;
			}
		}
	}

	@Override
	public void onInfoWindowClick(final Marker marker) {
		// Parsing the title works because this fragment adds markers only in onMapClick, each
		// titled with an index into mRoutes.
		int index = Integer.valueOf(marker.getTitle());
		JSONObject jsonObject = mRoutes.get(index);

		try {
			startActivity(RouteActivity.newIntent(getActivity(), jsonObject.getInt("routeId"), jsonObject.getString("name"), null));
		} catch (JSONException e) {
        }
	}

	public void showInfoWindows(boolean show) {
		mShowInfoWindows = show;
	}

	/**
	 * Reveals the map-type button only once the map is ready; if called before that, it leaves the
	 * button hidden.
	 */
	public void showMap() {
		if (mGoogleMap != null) {
			mMapTypeButton.setVisibility(View.VISIBLE);
		}
	}

    /**
     * The builder must already hold at least one non-dimmed point, since
     * LatLngBounds.Builder.build throws IllegalStateException when it is empty.
     */
    public void zoomToBounds(int padding) {
        if (mGoogleMap != null) {
            LatLngBounds latLngBounds = mLatLngBoundsBuilder.build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, padding);
            mGoogleMap.moveCamera(cameraUpdate);
        }
    }

	/**
	 * Returning null from getInfoWindow keeps the default window frame and places getInfoContents'
	 * view inside it; the single inflated view is refilled for each marker.
	 */
	public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private final View mContentView;

		public CustomInfoWindowAdapter() {
			mContentView = getActivity().getLayoutInflater().inflate(R.layout.map_info_window_routes, null);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			int index = Integer.valueOf(marker.getTitle());
			JSONObject jsonObject = mRoutes.get(index);

			try {
				int passportId = jsonObject.getInt("passportWaydown");
				Passport passport = Passport.values()[passportId];

				TextView titleTextView = (TextView) mContentView.findViewById(R.id.titleTextView);
				TextView passportTextView = (TextView) mContentView.findViewById(R.id.passportTextView);

				titleTextView.setText(jsonObject.getString("name"));
				// The passport name is appended in parentheses after the route title, with a
				// leading space.
				passportTextView.setText(" (" + getResources().getString(passport.getStringResId()) + ")");

			} catch (JSONException ignore) {
			}

			return mContentView;
		}
	}
}
