/*
 * Keeps the area list in a SQLite table named areas, filled from assets/areas.json when
 * SQLiteOpenHelper first creates the database. Each row carries a favorite flag that the user can
 * toggle. All reads go through query, which maps the four selected columns onto AreaModel fields
 * by position. The favorite column is never read into the model, so favorites are found by
 * filtering in SQL. Rows are keyed by areaId and type together.
 */
package com.zalvarex.android.Salomon.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvarex.android.Salomon.models.AreaModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The local SQLite store of the areas and the user's favorites. The areas come from
 * assets/areas.json when the database is first created.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "areas.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which changes nothing here, so the table
     * and its favorites stay as they are.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * query reads these columns by index 0 to 3, so this order must match the cursor reads there.
     */
    private static final String COLUMNS = "areaId, areaName, searchWords, type";

    private final Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key lets the same areaId exist once per type; favorite starts at 0 for
        // every inserted row.
        db.execSQL("CREATE TABLE areas (areaId INTEGER NOT NULL, areaName TEXT NOT NULL, searchWords TEXT, "
                + "type INTEGER NOT NULL, favorite INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (areaId, type))");
        try {
            InputStream inputStream = mContext.getAssets().open("areas.json");
            JSONArray areas = new JSONArray(APILoadHelper.inputStreamToString(inputStream));
            inputStream.close();
            for (int i = 0; i < areas.length(); i++) {
                JSONObject area = areas.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("areaId", area.getInt("areaId"));
                values.put("areaName", area.getString("areaName"));
                // searchWords may be absent from an entry and is then stored as an empty string; a
                // missing areaId, areaName or type throws JSONException.
                values.put("searchWords", area.optString("searchWords", ""));
                values.put("type", area.getInt("type"));
                // insert returns -1 instead of throwing when a row breaks the key, so a repeated
                // areaId and type pair is skipped.
                db.insert("areas", null, values);
            }
        } catch (IOException | JSONException e) {
            // An unreadable or malformed asset aborts creation with an unchecked exception.
            throw new IllegalStateException("assets/areas.json can't be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Every area, ordered by name. */
    public ArrayList<AreaModel> getAllAreas() {
        // COLLATE NOCASE ignores ASCII case, so "alta" and "Alta" sort together.
        return query("SELECT " + COLUMNS + " FROM areas ORDER BY areaName COLLATE NOCASE", null);
    }

    public ArrayList<AreaModel> getFavoriteAreas() {
        return query("SELECT " + COLUMNS + " FROM areas WHERE favorite = 1 ORDER BY areaName COLLATE NOCASE", null);
    }

    /** The stored area with this id, name and type, or null. */
    public AreaModel getAreaModel(int areaId, String areaName, int type) {
        ArrayList<AreaModel> areas = query("SELECT " + COLUMNS + " FROM areas WHERE areaId = ? AND areaName = ? AND type = ?",
                new String[]{String.valueOf(areaId), areaName, String.valueOf(type)});
        // areaId and type form the key, so at most one row can match.
        return areas.isEmpty() ? null : areas.get(0);
    }

    public void insertFavorite(AreaModel areaModel) {
        setFavorite(areaModel, 1);
    }

    public void deleteFavorite(AreaModel areaModel) {
        setFavorite(areaModel, 0);
    }

    private void setFavorite(AreaModel areaModel, int favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite);
        // The update matches on areaId and type only, so the model's name need not match; an area
        // with no row updates nothing.
        getWritableDatabase().update("areas", values, "areaId = ? AND type = ?",
                new String[]{String.valueOf(areaModel.areaId), String.valueOf(areaModel.type)});
    }

    private ArrayList<AreaModel> query(String sql, String[] args) {
        ArrayList<AreaModel> areas = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            AreaModel area = new AreaModel();
            area.areaId = cursor.getInt(0);
            area.areaName = cursor.getString(1);
            area.searchWords = cursor.getString(2);
            area.type = cursor.getInt(3);
            areas.add(area);
        }
        cursor.close();
        return areas;
    }
}
