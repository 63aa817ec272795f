// Stands in for the Google Mobile Ads SDK.
package com.google.android.gms.ads;

public enum AdFormat {
    INTERSTITIAL, NATIVE
}
