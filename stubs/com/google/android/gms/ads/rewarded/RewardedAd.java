// Stand-in for Google Mobile Ads.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

import java.util.function.Consumer;

public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedAdLoadCallback callback) {
        // Ignores the unit id and request; succeeds whenever online.
        answer(context, new RewardedAd(), callback);
    }

    public void show(Activity activity, Consumer<RewardItem> rewardListener) {
        show(activity, () -> rewardListener.accept(new RewardItem() {}));
    }
}
