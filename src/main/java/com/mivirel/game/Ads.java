/*
 * Shows AdMob interstitial and rewarded ads for one Activity, but only after the UMP consent flow
 * allows ad requests. init gathers consent, and startAds then initializes the SDK once and
 * preloads one ad of each kind. The show methods run on the main thread, hand out the cached ad,
 * report the outcome through Result and then load a replacement. The interstitial and rewarded
 * slots, the showing flag and lastError are shared by the load callbacks, the show callbacks and
 * status(). A show request made before an ad has loaded is answered with failure at once.
 */
package com.mivirel.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AdMob geçiş ve ödüllü reklamlar; ödül kullanıcı reklamı tam izleyince verilir.
 */
public class Ads {
    /**
     * Delay before a failed load is retried: 60,000 ms, or one minute.
     */
    private static final long RETRY_MS = 60_000L;

    private final Activity activity;
    private final Result result;
    /**
     * The show requests, the privacy form and the loads that follow SDK initialization all go
     * through this main-looper handler.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialAd interstitial;
    private RewardedAd rewarded;
    /**
     * Set only after MobileAds initialization completes. Until then the load methods return
     * without requesting anything.
     */
    private boolean ready;
    /**
     * One flag covers both ad types. While any ad is on screen, another show request of either
     * kind is answered with false.
     */
    private boolean showing;
    /**
     * Holds only the most recent error and is overwritten by each new one. status() reads it.
     */
    private volatile String lastError = "";
    private ConsentInformation consent;
    /**
     * startAds can be reached from the immediate check, both consent callbacks and the privacy
     * form. This flag makes its body run at most once.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * success is true when an interstitial was shown or a reward was earned. matchId is null for
     * interstitials.
     */
    public interface Result { void send(String type, boolean success, String matchId); }

    public Ads(Activity activity, Result result) {
        this.activity = activity;
        this.result = result;
    }

    public void init() {
        // Reklamdan önce rıza bilgisi güncellenir; gerekiyorsa onay ekranı gösterilir.
        consent = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // The consent flow finishes later, and startAds is called on success and on error alike.
        // For a returning user with stored consent, the check below starts ads right away, and the
        // later call from the callback does nothing.
        consent.requestConsentInfoUpdate(activity, params, () -> {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                // A form error is only recorded. allowed() still decides whether ads may start.
                if (formError != null) lastError = "izin ekranı: " + formError.getMessage();
                startAds();
            });
        }, e -> {
            lastError = "izin bilgisi: " + e.getMessage();
            startAds();
        });
        // Önceden alınmış rıza varsa hemen başlat.
        if (consent.canRequestAds()) startAds();
    }

    // Rıza gerekli ve henüz alınmamışsa reklam istenmez.
    private boolean allowed() {
        // A null consent means init has not run, for example when showPrivacy is called first;
        // that case counts as allowed.
        if (consent == null) return true;
        // Ads are blocked only when requests are not possible and the status is exactly REQUIRED.
        return consent.canRequestAds() || consent.getConsentStatus()
            != ConsentInformation.ConsentStatus.REQUIRED;
    }

    private void startAds() {
        if (!allowed()) return;
        if (!started.compareAndSet(false, true)) return; // tek seferlik
        // Initialization runs on a background thread. Its completion posts back to the main
        // thread, which sets ready and loads both ads.
        new Thread(() -> MobileAds.initialize(activity, status ->
            main.post(() -> { ready = true; loadInterstitial(); loadRewarded(); }))).start();
    }

    // Gizlilik seçenekleri ekranının sunulması gerekiyor mu?
    public boolean privacyRequired() {
        // Returns false before init has set consent.
        return consent != null && consent.getPrivacyOptionsRequirementStatus()
            == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacy() {
        // Calls startAds again after the form closes, so consent granted here can start ads. If
        // ads are already running, the call does nothing.
        main.post(() -> UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> startAds()));
    }

    // Tanılama: reklamların durumu
    public String status() {
        // Builds JSON by hand. In the error text, backslashes are dropped, double quotes become
        // single quotes and newlines become spaces, so it cannot end the string early. The consent
        // value is -1 when no consent information exists yet.
        return "{\"mode\":\"" + BuildConfig.ADS_MODE + "\",\"interstitial\":" + (interstitial != null)
            + ",\"rewarded\":" + (rewarded != null) + ",\"privacy\":" + privacyRequired()
            + ",\"started\":" + started.get() + ",\"ready\":" + ready
            + ",\"consent\":" + (consent == null ? -1 : consent.getConsentStatus())
            + ",\"err\":\"" + lastError.replace("\\", "").replace("\"", "'").replace("\n", " ") + "\"}";
    }

    private void loadInterstitial() {
        // Loads before MobileAds is ready or after the activity is destroyed are ignored.
        if (!ready || activity.isDestroyed()) return;
        // On failure, the load retries every RETRY_MS for as long as the guard above passes. Once
        // the activity is destroyed, the retries stop.
        InterstitialAd.load(activity, BuildConfig.AD_INTERSTITIAL, new AdRequest.Builder().build(),
            new InterstitialAdLoadCallback() {
                @Override public void onAdLoaded(InterstitialAd ad) { interstitial = ad; }
                @Override public void onAdFailedToLoad(LoadAdError e) {
                    interstitial = null;
                    lastError = "geçiş " + e.getCode() + ": " + e.getMessage();
                    // Otomatik yeniden deneme: kalıcı olarak "yüklenemedi" durumunda kalmasın.
                    main.postDelayed(() -> loadInterstitial(), RETRY_MS);
                }
            });
    }

    private void loadRewarded() {
        // Same guard as loadInterstitial, so a failed rewarded load retries every minute until the
        // activity is destroyed.
        if (!ready || activity.isDestroyed()) return;
        RewardedAd.load(activity, BuildConfig.AD_REWARDED, new AdRequest.Builder().build(),
            new RewardedAdLoadCallback() {
                @Override public void onAdLoaded(RewardedAd ad) { rewarded = ad; }
                @Override public void onAdFailedToLoad(LoadAdError e) {
                    rewarded = null;
                    lastError = "ödüllü " + e.getCode() + ": " + e.getMessage();
                    main.postDelayed(() -> loadRewarded(), RETRY_MS);
                }
            });
    }

    public void showInterstitial() {
        // The cached ad is cleared before show, so it is shown at most once. Both callbacks clear
        // showing and load a new ad.
        main.post(() -> {
            if (interstitial == null || showing) { result.send("interstitial", false, null); return; }
            showing = true;
            InterstitialAd ad = interstitial;
            interstitial = null;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override public void onAdDismissedFullScreenContent() {
                    showing = false;
                    result.send("interstitial", true, null);
                    loadInterstitial();
                }
                @Override public void onAdFailedToShowFullScreenContent(AdError e) {
                    showing = false;
                    result.send("interstitial", false, null);
                    loadInterstitial();
                }
            });
            ad.show(activity);
        });
    }

    public void showRewarded(String matchId) {
        main.post(() -> {
            if (rewarded == null || showing) { result.send("rewarded", false, matchId); return; }
            showing = true;
            RewardedAd ad = rewarded;
            rewarded = null;
            // A one-element array gives the lambda and the callback a mutable flag they both
            // share.
            boolean[] earned = {false};
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override public void onAdDismissedFullScreenContent() {
                    showing = false;
                    // Ödül yalnızca kullanıcı ödülü kazandıysa bildirilir.
                    result.send("rewarded", earned[0], matchId);
                    loadRewarded();
                }
                @Override public void onAdFailedToShowFullScreenContent(AdError e) {
                    showing = false;
                    result.send("rewarded", false, matchId);
                    loadRewarded();
                }
            });
            // This listener runs when the reward is earned, and the dismissal callback reports the
            // result afterwards.
            ad.show(activity, (RewardItem reward) -> earned[0] = true);
        });
    }
}
