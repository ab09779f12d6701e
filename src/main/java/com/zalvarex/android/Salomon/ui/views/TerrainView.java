/*
 * Inflates view_terrain and shows the icon and title that a given TerrainType supplies.
 */
package com.zalvarex.android.Salomon.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.enums.TerrainType;

public class TerrainView extends LinearLayout {

    public TerrainView(Context context) {
        super(context);
        init();
    }

    public TerrainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_terrain, this, true);
    }

    public void setTerrainType(TerrainType type) {

        ImageView iconView = (ImageView) findViewById(R.id.terrain_icon);
        iconView.setImageResource(type.getIconResId());

        TextView titleView = (TextView) findViewById(R.id.terrain_title);
        // setText with a resource id resolves the string itself, so no getResources call is needed
        // here, unlike in PassportView.
        titleView.setText(type.getStringResId());


    }
}
