/*
 * Sends the Facebook user's id, name, email and access token to the server through the REST
 * client. The values come from a given JSON object, which are then saved to user defaults, or from
 * the saved values when no object is given.
 */
package com.zalvarex.android.Salomon.managers;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.rest.RestClient;
import com.zalvarex.android.Salomon.rest.dto.ResponseData;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Manages the session data from Facebook.
 */
public class FacebookManager {
    //Instantiation
    private static FacebookManager _sharedInstance;

    private FacebookManager() {}

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized FacebookManager sharedInstance() {
        if (_sharedInstance == null)
            _sharedInstance = new FacebookManager();
        return _sharedInstance;
    }

    /**
     * Synchronize the logged in user's Facebook data with
     * the server data.
     * @param jsonObject
     */
    public void syncFacebookUserData(JSONObject jsonObject) {
        //Get the user data
        String id, name, email, accessToken;
        // Fresh data is persisted here so that a later call with null can resend it.
        if (jsonObject != null) {
            id = jsonObject.optString("id");
            name = jsonObject.optString("name");
            email = jsonObject.optString("email");
            // Requires a current Facebook access token; getCurrentAccessToken() returns null when
            // no user is logged in.
            accessToken = AccessToken.getCurrentAccessToken().getToken();
            UserDefaultsHelper.setFacebookId(id, name, email, accessToken);
        } else {
            id = UserDefaultsHelper.getFacebookId();
            name = UserDefaultsHelper.getFacebookName();
            email = UserDefaultsHelper.getFacebookEmail();
            accessToken = UserDefaultsHelper.getFacebookAccessToken();
        }

        //Do the server request
        if (!TextUtils.isEmpty(id)) {
            // The id fills two parameters of the call. If the JSON had no "id", optString gives an
            // empty string and no request is sent. The outcome is not reported to the caller.
            RestClient.powderService().addUserFacebookDetails(id, id, name, email, accessToken, new Callback<ResponseData>() {
                @Override
                public void success(ResponseData responseData, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

}
