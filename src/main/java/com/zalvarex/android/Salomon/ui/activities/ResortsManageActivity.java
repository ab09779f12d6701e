/*
 * Lists the user's favourite areas from the local database and lets each one be removed through
 * the public deleteFavorite. A removal is sent to the server first. Only after the server confirms
 * is the area deleted locally and the list rebuilt from the database, so a failed request leaves
 * the list unchanged and shows an error.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.adapters.ResortsManageAdapter;
import com.zalvarex.android.Salomon.managers.DatabaseManager;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.rest.RestClient;
import com.zalvarex.android.Salomon.rest.dto.ResponseData;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResortsManageActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_resorts_manage);
        
        setTitle(R.string.SettingsManageResortsTitle);
        showReportButton = false;
        
        populateList();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.SETTINGS_FAVORITES_PAGEVIEW);
    }
    
    private void populateList()
    {
        // Read fresh from the database on each call, so after a deletion the new adapter reflects
        // the updated favourites.
        ArrayList<AreaModel> areasList = DatabaseManager.getSharedInstance().getFavoriteAreas();
        
        ResortsManageAdapter resortsManageAdapter = new ResortsManageAdapter(this, areasList);
        
        ListView resortsListView = (ListView)findViewById(R.id.resortsListView);
        resortsListView.setAdapter(resortsManageAdapter);
    }
    
    private void _deleteFavorite(final AreaModel areaModel)
    {
        // Cancelable with no cancel listener, so cancelling only hides the dialog and the request
        // keeps running.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.FeedbackBusySending), true, true);
        
        RestClient.powderService().deleteFavoriteArea(
            areaModel.areaId,
            areaModel.type,
            new retrofit.Callback<ResponseData>()
            {
                @Override
                public void success(ResponseData responseData, Response response)
                {
                    dismissProgressDialog();
                    // The local record is removed only after the server call succeeds, and the
                    // list is rebuilt right after.
                    DatabaseManager.getSharedInstance().deleteFavorite(areaModel);
                    populateList();
                }
                
                @Override
                public void failure(RetrofitError error)
                {
                    dismissProgressDialog();
                    showErrorDialog();
                }
            });
    }
    
    private void showErrorDialog()
    {
        // Skipped when the user has left the screen before the reply came.
        if (isFinishing())
        {
            return;
        }
        
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.FeedbackUnregisterFavoriteSendFail);
        alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
        alertDialog.show();
    }
    
    public void deleteFavorite(final AreaModel areaModel)
    {
        _deleteFavorite(areaModel);
    }
}
