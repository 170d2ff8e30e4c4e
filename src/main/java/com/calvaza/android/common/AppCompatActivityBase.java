/*
 * Base activity that builds the shared header, tab bar and banner, and restores app state before
 * any screen runs. A subclass first calls initContentView to inflate its layout and wrap the
 * header and tab bar, then processContentView, which needs the views found by initContentView.
 * onCreate loads settings, restores the current city from backup when cityRequired is set, and
 * starts the map library. The lifecycle overrides pause, resume and destroy adView when a subclass
 * has set it. finishApp turns two back presses within two seconds into an exit.
 */
package com.calvaza.android.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.l_2;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.attractions.AttractionsActivity;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.more.MoreActivityGuide;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.ui.Header;
import com.calvaza.android.ui.TabBar;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;

import app.backup2.BackupData;
import listeners.NavigationItemSelectedListener;

public class AppCompatActivityBase extends AppCompatActivity {

	public static final int DEFAULT_STATE = 0;

	public Header header;
	public TabBar tabBar;
	public AdView adView;
	public BottomNavigationView bottomNavigation;
	public FrameLayout bannerLayout;
	/**
	 * Subclasses clear this before calling super.onCreate to skip the city restore; setting it
	 * later has no effect.
	 */
	public boolean cityRequired = true;
	/**
	 * Set by the first back press in finishApp and cleared by a timer two seconds later.
	 */
	public boolean exitPending = false;
	
	/**
	 * Must run before processContentView, which reads bottomNavigation and bannerLayout from the
	 * tab bar found here.
	 */
	public void initContentView(int layoutResID, int headerResID, int tabBarResID, boolean processHomeButton) {
		setContentView(layoutResID);

		tabBar = new TabBar(this, findViewById(tabBarResID));
		
		bottomNavigation = tabBar.findViewById(R.id.bottom_navigation_view_guide);
		bannerLayout = tabBar.findViewById(R.id.bannerLayout);
		header = new Header(this, findViewById(headerResID));
	}
	
	public void processContentView(boolean showTabBar, boolean autoScrolling) {
		boolean allUnlocked = Upgrade.isGuideUnlocked();

		// The selected tab is chosen by exact class, so a subclass of one of these activities
		// selects no tab.
		Class currActivityClass = getClass();
		
		initNavLayout(bottomNavigation);

		if (currActivityClass == MainActivity.class) {
			bottomNavigation.setSelectedItemId(R.id.mainMenuContainer);
		} else if (currActivityClass == CityOsmMapActivity.class) {
			bottomNavigation.setSelectedItemId(R.id.cityMapContainer);
		} else if (currActivityClass == UpgradeActivity.class) {
			bottomNavigation.setSelectedItemId(R.id.upgradeContainer);
		} else if (currActivityClass == AttractionsActivity.class) {
			bottomNavigation.setSelectedItemId(R.id.sightContainer);
		} else if (currActivityClass == MoreActivityGuide.class) {
			bottomNavigation.setSelectedItemId(R.id.moreContainer);
		}
		
		// Once the guide is unlocked, the upgrade tab is hidden and the banner below is never
		// shown.
		bottomNavigation.getMenu().findItem(R.id.upgradeContainer).setVisible(!allUnlocked);
		bottomNavigation.setVisibility(showTabBar ? View.VISIBLE : View.GONE);

		// The banner shows only when all three hold: autoScrolling is set, the network is
		// available and the guide is still locked; otherwise its space is removed with GONE.
		if (autoScrolling && Utils.isNetworkAvailable(this) && !allUnlocked) {
			bannerLayout.setVisibility(View.VISIBLE);

			// The banner is created in a later message on the layout's queue, not during this
			// call.
			bannerLayout.post(() -> {

				new BannerAd(this, bannerLayout);

			});
		}
		else {
			bannerLayout.setVisibility(View.GONE);
		}
	}
	
	public Context getContext() {
		return this;
	}
	
	public Activity getActivity() {
		return this;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.initAppSettings(this);

		// When no current city is set, it is loaded from backup; if the backup has none, the
		// process ends.
		if (cityRequired) {
			if (Utils.getCurrentCity() == null) {
				City city = BackupData.getInstance(this).loadCity();
				if (city == null) {
					System.exit(1);
				}
				else {
					Utils.setCurrentCity(city);
					GeoUtils.setCurrentLocationByCity(city);
					l_2.e = "com.calvaza.android.u33.item1";
					Upgrade.checkAppVersion();
				}
			}
		}

		// The start activity is skipped here because it may first have to unpack the map files.
		if (!MapUtils.loadedSKMapLibrary() && !getClass().getSimpleName().equals("CalvaZaStartActivity")) {
			MapUtils.initializeSKMapLibrary(this);
		}
    }
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();

		Utils.showToast(this, "Low Memory");
	}
	
	@Override
	public void onPause() {
		// The ad is paused before the superclass pauses, and on resume it is resumed before the
		// superclass resumes.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		Utils.hideSoftKeyboard(getActivity());
		super.onResume();
	}

	private void initNavLayout(BottomNavigationView navigation) {
		Utils.printMsg("initNavLayout()");
		navigation.setOnItemSelectedListener(new NavigationItemSelectedListener(this));
		// each tab's icon keeps its own colours, a strong one while selected
		navigation.setItemIconTintList(null);
	}

	/**
	 * The first press sets exitPending and shows a toast. A second press within 2000 ms ends the
	 * app. For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only show
	 * the toast again, because the timer has already cleared the flag.
	 */
	public void finishApp() {
		if (exitPending) {
			finishAffinity();
			finishAndRemoveTask();
			System.exit(0);
		}

		exitPending = true;
		Utils.showToast(this, "Please click BACK again to exit");

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				exitPending = false;
			}
		}, 2000);
	}

	public Header getHeader() {
		return header;
	}

	public View getNavLayout() {
		return bottomNavigation;
	}
}
