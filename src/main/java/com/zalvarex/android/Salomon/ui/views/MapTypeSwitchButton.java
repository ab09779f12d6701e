/*
 * Image button whose icon shows a Google Maps map type, set by the caller through setMapType.
 */
package com.zalvarex.android.Salomon.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.google.android.gms.maps.GoogleMap;
import com.zalvarex.android.Salomon.R;

public class MapTypeSwitchButton extends ImageButton {


    public MapTypeSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMapType(int mapType) {
        setBackgroundResource(R.drawable.default_button_bg);
        // Only the terrain and satellite types set an icon; any other type still resets the
        // background but leaves the previous icon in place.
        if (mapType == GoogleMap.MAP_TYPE_TERRAIN) {
            setImageResource(R.drawable.map_type_terrain_icon);
        }
        else if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
            setImageResource(R.drawable.map_type_satellite_icon);
        }
    }

}
