/*
 * Shows a splash layout while an interstitial ad loads, then opens MainActivity. Three paths race:
 * a loaded ad is shown and the splash finishes, with MainActivity started when the ad closes; a
 * failed load opens MainActivity after 1.2 seconds; and a 4.5-second timer opens it if no ad has
 * loaded by then. isFinishing checks keep the failure and timer paths from opening the main screen
 * twice and keep a late ad from showing. Fonts come from wrapping the base context with
 * Calligraphy.
 */
package com.dalvotix.king.karaoke.silat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import kotlin.jvm.internal.Intrinsics;

public final class SplashScreen extends AppCompatActivity {

    public InterstitialAd mInterstitialAd;

    @Override
    protected void attachBaseContext(Context base) {
        // Throws at once on a null base context, naming it "newBase".
        Intrinsics.checkParameterIsNotNull(base, "newBase");
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    /**
     * Throws if read before onCreate creates the ad.
     */
    public final InterstitialAd getInterstitialAd() {
        InterstitialAd interstitialAd = this.mInterstitialAd;
        if (interstitialAd == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mInterstitialAd");
        }

        return interstitialAd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash_screen);
        this.mInterstitialAd = new InterstitialAd(this);
        this.mInterstitialAd.setAdUnitId(this.getString(R.string.ads_interstitial));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(this.getString(R.string.test_device_id_1)).addTestDevice(this.getString(R.string.test_device_id_2)).addTestDevice(this.getString(R.string.test_device_id_3)).addTestDevice(this.getString(R.string.test_device_id_4)).addTestDevice(this.getString(R.string.test_device_id_5)).build();
        this.mInterstitialAd.loadAd(adRequest);
        // One intent is reused by every path that opens the main screen.
        final Intent mainIntent = new Intent(this, MainActivity.class);
        this.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // The fallback timer may have opened the main screen already.
                        if (!SplashScreen.this.isFinishing()) {
                            SplashScreen.this.finish();
                            SplashScreen.this.startActivity(mainIntent);
                        }
                    }
                }, 1200L);
            }

            @Override
            public void onAdClosed() {
                // The splash already finished in onAdLoaded, so here only the main screen is
                // started.
                SplashScreen.this.startActivity(mainIntent);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // An ad that loads after the main screen was opened is not shown over it.
                if (SplashScreen.this.isFinishing())
                    return;
                // The splash finishes right after showing, so closing the ad leads to the main
                // screen rather than back to the splash.
                SplashScreen.this.getInterstitialAd().show();
                SplashScreen.this.finish();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Example: an ad that loads at 3 seconds is shown and the splash finishes, so at
                // 4.5 seconds either isLoaded returns early or isFinishing skips the start.
                if (SplashScreen.this.getInterstitialAd().isLoaded()) {
                    return;
                } else {
                    if (!SplashScreen.this.isFinishing()) {
                        SplashScreen.this.finish();
                        SplashScreen.this.startActivity(mainIntent);
                    }
                }
            }
        }, 4500L);
    }
}
