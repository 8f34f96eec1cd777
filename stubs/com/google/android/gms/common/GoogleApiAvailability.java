// Stand-in for Google Play services' GoogleApiAvailability (play-services-base, not served by any registry): the stand-in services ship inside the app, so they are always there.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    /** ConnectionResult.SUCCESS of the real library. */
    private static final int SUCCESS = 0;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        // Always SUCCESS, unlike the real check.
        return SUCCESS;
    }
}
