// Stand-in for Google Mobile Ads: what its full-screen ads share.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    // Answers later on the main looper: the ad while the device is online, else an error.
    protected static <T> void answer(Context context, T ad, AdLoadCallback<T> callback) {
        var net = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        boolean online = net != null && net.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) callback.onAdLoaded(ad);
            else callback.onAdFailedToLoad(new LoadAdError(2, "offline"));
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    // Later on the main looper the user watches the ad once, to its end, and closes it.
    protected void show(Activity activity, Runnable reward) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shown || activity.isFinishing()) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "cannot show"));
            } else {
                shown = true;
                reward.run();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
