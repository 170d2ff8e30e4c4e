package com.calvaza.android.common;

import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * A banner ad as wide as bannerLayout, shown in it. The activity keeps it as adView, so it follows
 * the activity's pause, resume and destroy; a banner it had before is destroyed.
 */
public class BannerAd {

	// Google's sample banner unit, which always serves test ads
	public static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

	public BannerAd(AppCompatActivityBase activity, FrameLayout bannerLayout) {
		// Converts pixels to dp, as the adaptive size expects: 1080 px at density 2.75 gives 392
		// dp. The layout must already be laid out, or its width is 0.
		int widthDp = (int) (bannerLayout.getWidth() / activity.getResources().getDisplayMetrics().density);

		AdView adView = new AdView(activity);
		adView.setAdUnitId(AD_UNIT_ID);
		adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp));

		// The old banner is destroyed before it is replaced, so it does not keep loading after it
		// leaves the layout.
		if (activity.adView != null) {
			activity.adView.destroy();
		}
		bannerLayout.removeAllViews();
		bannerLayout.addView(adView);
		activity.adView = adView;

		adView.loadAd(new AdRequest.Builder().build());
	}
}
