// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds), which Maven Central does
// not serve. It shows no ads: initialize reports at once that initialization is complete.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The listener runs at once, before initialize returns; the real SDK calls back later.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
