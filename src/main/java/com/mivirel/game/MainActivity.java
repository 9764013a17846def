/*
 * Sets up ads when the activity is created and logs each ad callback's type, success flag and
 * match id under the tag "Ads".
 */
package com.mivirel.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class MainActivity extends Activity {
    Ads ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ads = new Ads(this, (type, success, matchId) ->
            Log.i("Ads", type + " " + success + " " + matchId));
        ads.init();
    }
}
