/*
 * Robolectric tests that launch the activity against stub ad and consent SDKs and check two
 * outputs: the text of ads.status() and the results logged under "Ads". The stubs answer through
 * posts to the main looper, so tests move time on by idling it. The order of show calls, finish()
 * and idling decides which callbacks succeed. Network state is flipped through the shadow
 * ConnectivityManager.
 */
package com.mivirel.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;

import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Matched with contains(), so each fragment starts after its key's opening quote.
     */
    private static final String LOADED = "interstitial\":true,\"rewarded\":true";
    private static final String NONE = "interstitial\":false,\"rewarded\":false";

    // create() runs onCreate, and so init(), but not the main looper.
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).create().get();
    }

    private static void idle() { shadowOf(getMainLooper()).idle(); }

    // Ads start on a thread of their own: runs the main looper until status() has each part.
    private static void has(MainActivity activity, String... parts) throws InterruptedException {
        for (String part : parts) {
            // Up to 500 rounds of 10 ms, about five seconds, before the assertion fails with the
            // whole status as its message.
            for (int i = 0; i < 500 && !activity.ads.status().contains(part); i++) {
                Thread.sleep(10);
                idle();
            }
            assertTrue(activity.ads.status(), activity.ads.status().contains(part));
        }
    }

    private static String results() {
        // Keeps the log order, so one assertEquals checks the whole sequence of results.
        return ShadowLog.getLogsForTag("Ads").stream().map(l -> l.msg).collect(Collectors.joining(", "));
    }

    private static void online(boolean on) {
        // The stubs read this state when a request is made, not when its posted answer runs.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)
            .getActiveNetworkInfo()).setConnectionStatus(on ? State.CONNECTED : State.DISCONNECTED);
    }

    @Test
    public void launchOutsideEeaStartsAdsAndPreloadsBoth() throws Exception {
        // With no region qualifier, the locale's country is outside the stub's regulated list, so
        // the consent stub stores status 1, not required.
        has(launch(), LOADED, "privacy\":false", "consent\":1,\"err\":\"\"");
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void launchInEeaStartsAdsOnlyAfterConsent() throws Exception {
        MainActivity first = launch();
        // In Germany the consent stub first stores status 2, so ads wait, and its form then stores
        // 3 on a later looper turn.
        has(first, "started\":false");
        has(first, LOADED, "privacy\":true", "consent\":3");
        // The stored consent starts the next launch from init() itself.
        assertTrue(launch().ads.status().contains("started\":true"));
    }

    @Test
    public void interstitialReportsEachShowAndLoadsAnother() throws Exception {
        MainActivity activity = launch();
        has(activity, LOADED);
        activity.ads.showInterstitial();
        idle();
        // Waits for the next interstitial to load before the activity finishes.
        has(activity, LOADED);
        activity.finish();
        // The stub refuses to show into a finishing activity, which gives the second, failed
        // result.
        activity.ads.showInterstitial();
        idle();
        assertEquals("interstitial true null, interstitial false null", results());
        has(activity, LOADED);
    }

    @Test
    public void rewardedReportsItsMatchAndRefusesOthersWhileShowing() throws Exception {
        MainActivity activity = launch();
        has(activity, LOADED);
        activity.ads.showRewarded("m1");
        // Both refusals are logged before idle() runs the posted show of m1, so they come first.
        activity.ads.showRewarded("m2");
        activity.ads.showInterstitial();
        idle();
        assertEquals("rewarded false m2, interstitial false null, rewarded true m1", results());
        has(activity, LOADED);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void privacyFormStartsAdsThatConsentErrorsHeldBack() throws Exception {
        MainActivity first = launch();
        // Finishing before idle() makes the stub consent form fail, which leaves status 2 and a
        // form error.
        first.finish();
        idle();
        has(first, "started\":false", "consent\":2,\"err\":\"izin ekranı: ");
        // Offline, the consent info request itself fails on this second launch.
        online(false);
        MainActivity second = launch();
        idle();
        has(second, "started\":false", "consent\":2,\"err\":\"izin bilgisi: ");
        online(true);
        // Back online, the privacy form stores status 3 and the held-back ads start.
        second.ads.showPrivacy();
        has(second, LOADED, "consent\":3");
    }

    @Test
    public void offlineLoadsFailAndAreRetriedAfterOneMinute() throws Exception {
        online(false);
        MainActivity gone = launch();
        gone.recreate();
        MainActivity activity = launch();
        has(gone, "ready\":true");
        // Code 2 is the offline error that the stub load returns.
        has(activity, "ready\":true", NONE, "err\":\"ödüllü 2: ");
        activity.ads.showInterstitial();
        idle();
        assertEquals("interstitial false null", results());
        online(true);
        // 59 s falls short of the one-minute retry, so both ad types still read false.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        has(activity, NONE);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        has(activity, LOADED);
        // The recreated first instance is expected not to load again after the minute.
        has(gone, NONE);
    }
}
