package com.zalvarex.android.Salomon.rest;

import com.zalvarex.android.Salomon.MainApplication;
import com.zalvarex.android.Salomon.helpers.APILoadHelper;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.rest.services.PowderService;

import java.util.Locale;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * The Retrofit client of the Powder API. Each request carries the same device headers that
 * APILoadTask sends.
 */
public class RestClient {

    public static PowderService powderService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(APILoadHelper.apiRoot())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("deviceId", UserDefaultsHelper.getDeviceId());
                        request.addHeader("deviceType", UserDefaultsHelper.getDeviceType());
                        request.addHeader("deviceToken", UserDefaultsHelper.getDeviceToken());
                        request.addHeader("appVersion", appVersion());
                        request.addHeader("language", Locale.getDefault().getLanguage());
                    }
                })
                .build();
        return restAdapter.create(PowderService.class);
    }

    private static String appVersion() {
        try {
            return MainApplication.getContext().getPackageManager()
                    .getPackageInfo(MainApplication.getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
