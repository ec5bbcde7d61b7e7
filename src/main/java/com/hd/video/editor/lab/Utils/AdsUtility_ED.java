package com.hd.video.editor.lab.Utils;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads an interstitial ad for a screen, the same way MainActivity loads its own.
 */
public class AdsUtility_ED {
    public static void InterstitialAdmob(Activity activity) {
        // Each call builds and loads a new ad bound to the given activity. Loading finishes after
        // the method returns.
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
