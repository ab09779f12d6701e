package com.zalvarex.android.Salomon.listeners;

/**
 * Listener to listen changes in databases
 */
public interface DatabaseChangeListener {

    /**
     * Called by DatabaseManager right after a favorite is inserted or deleted.
     */
    public void databaseFavoritesChanged();

}
