package com.zalvarex.android.Salomon;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric starts this in place of MainApplication: the real application, on a device where
 * Google's advertising-id service can't be bound, as on a device without Play services.
 * Robolectric would accept that binding and never connect it, and the Facebook SDK's install
 * report would then wait for it forever, one AsyncTask thread per test.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
