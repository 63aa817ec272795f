// Stands in for the Google Mobile Ads SDK.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

public class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener paidListener;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = LoadAdError.check(adUnitId);
            if (error != null) callback.onAdFailedToLoad(error);
            else callback.onAdLoaded(new InterstitialAd(adUnitId));
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    /** Each step is posted on its own, so a listener set while handling one step hears the next. */
    public void show(Activity activity) {
        // Unlike the SDK, the ad never waits on the user: dismissal follows straight after one
        // fixed 2500-micro USD paid event, and no click is ever reported.
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> { if (fullScreenContentCallback != null) fullScreenContentCallback.onAdShowedFullScreenContent(); });
        main.post(() -> { if (fullScreenContentCallback != null) fullScreenContentCallback.onAdImpression(); });
        main.post(() -> { if (paidListener != null) paidListener.onPaidEvent(new AdValue(AdValue.PRECISION_ESTIMATED, "USD", 2500)); });
        main.post(() -> { if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent(); });
    }
}
