/*
 * Reads eight compass flags from a JSON object keyed N, NE, E, SE, S, SW, W and NW. Exactly 1
 * counts as exposed, and any other number counts as not exposed. A missing or non-numeric key
 * makes the constructor throw JSONException. The values are fixed once built and read through one
 * getter per direction.
 */
package com.zalvarex.android.Salomon.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The compass directions a route faces, read from the route's "exposition" object, where 1 marks
 * an exposed direction.
 */
public class Exposition {

    private final boolean n, ne, e, se, s, sw, w, nw;

    public Exposition(JSONObject exposition) throws JSONException {
        n = exposition.getInt("N") == 1;
        ne = exposition.getInt("NE") == 1;
        e = exposition.getInt("E") == 1;
        se = exposition.getInt("SE") == 1;
        s = exposition.getInt("S") == 1;
        sw = exposition.getInt("SW") == 1;
        w = exposition.getInt("W") == 1;
        nw = exposition.getInt("NW") == 1;
    }

    public boolean getN() {
        return n;
    }

    public boolean getNE() {
        return ne;
    }

    public boolean getE() {
        return e;
    }

    public boolean getSE() {
        return se;
    }

    public boolean getS() {
        return s;
    }

    public boolean getSW() {
        return sw;
    }

    public boolean getW() {
        return w;
    }

    public boolean getNW() {
        return nw;
    }
}
