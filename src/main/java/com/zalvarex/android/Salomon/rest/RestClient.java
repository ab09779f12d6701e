/*
 * Hands out one Retrofit PowderService and rebuilds it whenever APILoadHelper.apiRoot returns a
 * root other than the one it was built for. A changed powder.api.url system property therefore
 * takes effect on the next call. An interceptor adds device id, type and token, app version and
 * language headers to every request.
 */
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

    /**
     * The root the cached service was built for; it is read and written only inside the
     * synchronized method.
     */
    private static String sRoot;
    private static PowderService sPowderService;

    /** Built once per API root; the headers are read again for every request. */
    public static synchronized PowderService powderService() {
        String root = APILoadHelper.apiRoot();
        // The same root reuses the service, and a changed root builds a new one.
        if (sPowderService != null && root.equals(sRoot)) {
            return sPowderService;
        }
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(root)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The headers are read on each request, not at build time, so a token
                        // stored after the service was built is still sent.
                        request.addHeader("deviceId", UserDefaultsHelper.getDeviceId());
                        request.addHeader("deviceType", UserDefaultsHelper.getDeviceType());
                        request.addHeader("deviceToken", UserDefaultsHelper.getDeviceToken());
                        request.addHeader("appVersion", appVersion());
                        // Only the language code, such as "de", of the current default locale.
                        request.addHeader("language", Locale.getDefault().getLanguage());
                    }
                })
                .build();
        sRoot = root;
        sPowderService = restAdapter.create(PowderService.class);
        return sPowderService;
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
