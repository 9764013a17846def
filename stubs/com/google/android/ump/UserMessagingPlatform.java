// Stand-in for Google's consent SDK (UMP).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.ump.ConsentInformation.ConsentStatus;

import java.util.function.Consumer;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, Consumer<FormError> listener) {
        if (getConsentInformation(activity).getConsentStatus() != ConsentStatus.REQUIRED) listener.accept(null);
        else showPrivacyOptionsForm(activity, listener);
    }

    // Later on the main looper the user answers the form and consents: the listener gets null.
    public static void showPrivacyOptionsForm(Activity activity, Consumer<FormError> listener) {
        // No form is shown: after one looper turn, the status becomes OBTAINED unless the activity
        // is finishing.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing()) {
                listener.accept(new FormError("activity is finishing"));
            } else {
                getConsentInformation(activity).prefs.edit().putInt("status", ConsentStatus.OBTAINED).apply();
                listener.accept(null);
            }
        });
    }
}
