package com.zalvarex.android.Salomon.managers;

import com.zalvarex.android.Salomon.MainApplication;
import com.zalvarex.android.Salomon.helpers.DatabaseHelper;
import com.zalvarex.android.Salomon.listeners.DatabaseChangeListener;
import com.zalvarex.android.Salomon.models.AreaModel;

import java.util.ArrayList;

/**
 * Database manager class.
 * This class manages the saved areas in local database and their favorites.
 */
public class DatabaseManager {

    //Instantiation
    private static DatabaseManager _sharedInstance;

    private DatabaseManager() {}

    /**
     * Only getSharedInstance is synchronized; the other methods do no locking of their own.
     */
    public static synchronized DatabaseManager getSharedInstance() {
        if (_sharedInstance == null)
            _sharedInstance = new DatabaseManager();
        return _sharedInstance;
    }

    //Database
    private DatabaseHelper _databaseHelper;

    /**
     * Initializes the database helper
     */
    public void init() {
        // The helper is built from the application context, so it does not hold on to any
        // activity.
        _databaseHelper = new DatabaseHelper(MainApplication.getContext());
    }

    /**
     * Gets all the areas of the local database
     * @return
     */
    public ArrayList<AreaModel> getAllAreas() {
        // Each accessor creates the helper lazily, so calling init first is optional.
        if (_databaseHelper == null)
            init();
        return _databaseHelper.getAllAreas();
    }

    /**
     * Get all the favorite areas of the local database
     * @return
     */
    public ArrayList<AreaModel> getFavoriteAreas() {
        if (_databaseHelper == null)
            init();
        return _databaseHelper.getFavoriteAreas();
    }

    /**
     * Gets a AreaModel instance of the local database using the areaID,
     * the areaName and the type.
     * @param areaId
     * @param areaName
     * @param prefixType
     * @return
     */
    public AreaModel getAreaModel(int areaId, String areaName, int prefixType) {
        if (_databaseHelper == null)
            init();
        return  _databaseHelper.getAreaModel(areaId, areaName, prefixType);
    }

    /**
     * Marks as favorite an areaModel on the local database
     * @param areaModel
     */
    public void insertFavorite(AreaModel areaModel) {
        if (_databaseHelper == null)
            init();
        _databaseHelper.insertFavorite(areaModel);
        // The change listener is called without a null check, so setListener must run before any
        // favorite is inserted or deleted.
        _listener.databaseFavoritesChanged();
    }

    /**
     * Deletes from database an area marked as favorite.
     * @param areaModel
     */
    public void deleteFavorite(AreaModel areaModel) {
        if (_databaseHelper == null)
            init();
        _databaseHelper.deleteFavorite(areaModel);
        _listener.databaseFavoritesChanged();
    }

    //Listener
    private DatabaseChangeListener _listener;

    /**
     * Sets the listener
     * @param listener
     */
    public void setListener(final DatabaseChangeListener listener) {
        _listener = listener;
    }

}
