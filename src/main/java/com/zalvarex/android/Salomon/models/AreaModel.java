/*
 * An area read by DatabaseHelper. equals and hashCode use only areaId and type, the table's key,
 * so copies with different names or search words compare equal and hash alike.
 */
package com.zalvarex.android.Salomon.models;

import java.io.Serializable;

public class AreaModel implements Serializable {

    public int areaId;
    public String areaName;
    public String searchWords;
    public int type;

    /** The same area whichever list it was read from. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AreaModel)) return false;
        AreaModel other = (AreaModel) o;
        return areaId == other.areaId && type == other.type;
    }

    @Override
    public int hashCode() {
        return areaId * 31 + type;
    }
}
