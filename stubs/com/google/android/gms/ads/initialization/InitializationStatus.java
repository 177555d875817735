// Stand-in for Google Mobile Ads' initialization status; it carries nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
