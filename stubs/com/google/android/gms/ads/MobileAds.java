// Stand-in for Google Mobile Ads.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.function.Consumer;

public class MobileAds {
    public static void initialize(Context context, Consumer<String> listener) {
        // Answers at once with a fixed string, not an initialization status.
        listener.accept("ready");
    }
}
