/*
 * Defines five terrain kinds, each pairing a drawable icon with a string resource for its title.
 * The getters return these resource ids, and callers resolve them through Android resources.
 * Declaration order fixes each constant's ordinal.
 */
package com.zalvarex.android.Salomon.enums;

import com.zalvarex.android.Salomon.R;

/**
 * The kinds of terrain a route crosses, each with its icon and title.
 */
public enum TerrainType {
    /**
     * Constructor arguments are the icon first, then the title.
     */
    ROCKS_TERRAIN_TYPE(R.drawable.terrain_rocks_icon, R.string.TerrainRocks),
    GLACIER_TERRAIN_TYPE(R.drawable.terrain_glacier_icon, R.string.TerrainGlacier),
    ALPINE_MEADOW_TERRAIN_TYPE(R.drawable.terrain_alpine_meadow_icon, R.string.TerrainAlpineMeadow),
    WOODED_TERRAIN_TYPE(R.drawable.terrain_wooded_icon, R.string.TerrainWooded),
    BARE_TERRAIN_TYPE(R.drawable.terrain_bare_icon, R.string.TerrainBare);

    private final int iconResId;
    private final int stringResId;

    TerrainType(int iconResId, int stringResId) {
        this.iconResId = iconResId;
        this.stringResId = stringResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getStringResId() {
        return stringResId;
    }
}
