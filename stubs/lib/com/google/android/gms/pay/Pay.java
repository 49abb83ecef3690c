package com.google.android.gms.pay;

import android.app.Activity;

/**
 * Stand-in for Google Play services' Pay API, which no registry serves (see PayClient).
 */
public final class Pay {

    private Pay() {
    }

    public static PayClient getClient(Activity activity) {
        return new PayClient();
    }
}
