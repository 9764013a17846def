// Stand-in for Google's consent SDK (UMP): the app's consent state, kept in its preferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class ConsentInformation {
    public interface ConsentStatus { int UNKNOWN = 0, NOT_REQUIRED = 1, REQUIRED = 2, OBTAINED = 3; }

    public enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED, UNKNOWN }

    // Where consent applies: the EEA, the UK and Switzerland.
    private static final String REGULATED =
        " AT BE BG CY CZ DE DK EE ES FI FR GR HR HU IE IS IT LI LT LU LV MT NL NO PL PT RO SE SI SK GB CH ";

    /**
     * Package-visible so the stub form writes its obtained status straight here.
     */
    final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    // Answers later on the main looper, from the network state and the activity's country.
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            Runnable success, Consumer<FormError> failure) {
        var net = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // Whether consent applies comes from the locale's country, and params are ignored, whereas
        // the real SDK asks a server.
        boolean applies = REGULATED.contains(
            " " + activity.getResources().getConfiguration().getLocales().get(0).getCountry() + " ");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (net == null || !net.isConnected()) {
                failure.accept(new FormError("offline"));
                return;
            }
            int status = getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED
                : ConsentStatus.REQUIRED;
            prefs.edit().putInt("status", applies ? status : ConsentStatus.NOT_REQUIRED)
                .putString("privacy", applies ? "REQUIRED" : "NOT_REQUIRED").apply();
            success.run();
        });
    }

    public int getConsentStatus() { return prefs.getInt("status", ConsentStatus.UNKNOWN); }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.valueOf(prefs.getString("privacy", "UNKNOWN"));
    }
}
