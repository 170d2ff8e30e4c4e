/*
 * Robolectric tests of the more tab: each row is clicked and the intent it starts is checked.
 * Setup loads the app settings and sets the current city, as the home screen would, before
 * building the activity. The tests cover the screen each row opens, and the account row switching
 * on the logged-in preference. They also cover the feedback mail wrapped in a chooser, and the
 * review row opening the store app when one resolves and the web page otherwise.
 */
package com.calvaza.android.guide.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.calvaza.android.account.AccountActivity;
import com.calvaza.android.account.SignInUpActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.backup2.AppPreferences;
import app.backup2.BackupData;

/** The "more" tab: where each row leads. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityGuideTest {

	private MoreActivityGuide more;

	@Before
	public void setUp() {
		// reached from the home screen, which has loaded the city
		Utils.initAppSettings(RuntimeEnvironment.getApplication());
		Utils.setCurrentCity(BackupData.getInstance(RuntimeEnvironment.getApplication()).loadCity());
		more = Robolectric.buildActivity(MoreActivityGuide.class).setup().get();
	}

	/**
	 * Clicks a row and returns the next intent the screen started, or null if it started none.
	 */
	private Intent open(int row) {
		more.findViewById(row).performClick();
		return shadowOf(more).getNextStartedActivity();
	}

	@Test
	public void eachRowOpensItsScreen() {
		assertEquals(CityListActivity.class.getName(), open(R.id.tvcitycatalog).getComponent().getClassName());
		Intent about = open(R.id.tvaboutus);
		assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("about_us", about.getStringExtra("pg_name"));
		assertEquals(TweaksActivity.class.getName(), open(R.id.tvsettings).getComponent().getClassName());
		Intent help = open(R.id.tvhelp);
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("help", help.getStringExtra("pg_name"));
		assertEquals(Uri.parse("https://www.facebook.com/examplepage/"), open(R.id.tvlikeonfacebook).getData());

		assertEquals(SignInUpActivity.class.getName(), open(R.id.tvAccount).getComponent().getClassName());
		// With the logged-in preference set to 1, the account row opens the account screen instead
		// of sign-in.
		new AppPreferences(more).setUserLoggedIn(1);
		assertEquals(AccountActivity.class.getName(), open(R.id.tvAccount).getComponent().getClassName());
	}

	@Test
	public void feedbackOffersTheMailAppsWithTheGuideAndDevice() {
		Intent chooser = open(R.id.tvfeedback);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent sits inside a chooser as EXTRA_INTENT, so the user picks among apps that
		// take message/rfc822.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[]{"helpdesk@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// version 1 of the locked guide
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(", v.1, L"));
		// The body gives the city, the SDK level, and the manufacturer with the model, one per
		// line, and ends with a blank line.
		assertEquals("City : Calvaza\n Android Version : " + Build.VERSION.SDK_INT + "\n Device : "
				+ Build.MANUFACTURER + " " + Build.MODEL + "\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Android restarts the stopped app on this screen, which does not load the city
		Utils.setCurrentCity(null);
		// The body still starts with the city, so the screen finds Calvaza without the home screen
		// having set it.
		mail = open(R.id.tvfeedback).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("City : Calvaza\n"));
	}

	@Test
	public void reviewOpensTheStoreListingInPlayOrTheBrowser() {
		Intent web = open(R.id.tvreviewonplaystrore);
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.calvaza.android.u33"), web.getData());

		ResolveInfo play = new ResolveInfo();
		play.activityInfo = new ActivityInfo();
		play.activityInfo.name = "com.google.android.finsky.activities.MainActivity";
		play.activityInfo.applicationInfo = new ApplicationInfo();
		play.activityInfo.applicationInfo.packageName = "com.android.vending";
		Uri market = Uri.parse("market://details?id=com.calvaza.android.u33");
		// With nothing resolving the market link, the row falls back to the web page. Once a store
		// activity resolves it, the row starts the market link aimed at that activity's package.
		shadowOf(more.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), play);
		Intent store = open(R.id.tvreviewonplaystrore);
		assertEquals(market, store.getData());
		assertEquals("com.android.vending", store.getComponent().getPackageName());
		// Only the store intent was started; the web page is not opened as well.
		assertEquals(null, shadowOf(more).getNextStartedActivity());
	}
}
