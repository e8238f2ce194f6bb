// Stand-in for Google's mobile ads SDK (not served by any registry; an ad service is not rebuilt here):
// initializing it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
