package com.calvaza.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * A full-screen ad between two screens of the locked guide.
 */
public class InterstitialAdMob {

	// Google's sample interstitial unit, which always serves test ads
	public static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
	// An ad that has not loaded by then counts as failed
	public static final long LOAD_TIMEOUT_MS = 5000;

	/**
	 * Unlocked, next starts at once. Locked, an interstitial is loaded and shown, and next starts
	 * when it closes or fails to load (or has not loaded within LOAD_TIMEOUT_MS); if the ads library
	 * cannot even be set up, next starts at once.
	 */
	public static void startAdBlock(final Activity activity, final Intent next, boolean unlocked) {
		if (unlocked) {
			activity.startActivity(next);
			return;
		}

		// The timeout runs on the main looper, the thread that reads and writes the started flag.
		final Handler handler = new Handler(Looper.getMainLooper());
		// next starts once, on whatever comes first
		final boolean[] started = {false};
		// The flag keeps next from starting twice when the timeout, a failure or a close come in
		// together.
		final Runnable startNext = () -> {
			if (!started[0]) {
				started[0] = true;
				activity.startActivity(next);
			}
		};
		try {
			final InterstitialAd interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdUnitId(AD_UNIT_ID);
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// An ad that loads after the timeout has already started next is never shown.
					if (!started[0]) {
						// The pending timeout is cancelled so next does not start over a showing
						// ad.
						handler.removeCallbacks(startNext);
						interstitialAd.show();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					startNext.run();
				}

				@Override
				public void onAdClosed() {
					startNext.run();
				}
			});
			// Posted before loading, so a load that never reports back still lets next start after
			// 5000 ms.
			handler.postDelayed(startNext, LOAD_TIMEOUT_MS);
			interstitialAd.loadAd(new AdRequest.Builder().build());
		} catch (Exception e) {
			e.printStackTrace();
			// If setup fails after the timeout was posted, the flag turns that later run into a
			// no-op.
			startNext.run();
		}
	}
}
