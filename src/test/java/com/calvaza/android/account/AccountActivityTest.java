/*
 * Robolectric tests of AccountActivity against a local SyncServer holding guide 331 for location
 * 7033. One checks that the pending backup count appears once an item is saved and the screen
 * resumes. The other checks that logout clears the stored user, finishes the screen and opens the
 * More screen.
 */
package com.calvaza.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.guide.more.MoreActivityGuide;
import com.calvaza.android.u33.SyncServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.backup2.AppPreferences;
import app.backup2.BackupData;

/** The account screen: what waits for backup, and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	@Before
	public void setUp() throws Exception {
		// The server is started and the guide added before each test, while stopServer runs once
		// after all of them.
		SyncServer.start();
		SyncServer.addGuide(331, 7033, "Calvaza");
	}

	@AfterClass
	public static void stopServer() {
		SyncServer.stop();
	}

	@Test
	public void showsTheGuidesWithItemsPendingBackup() {
		BackupData data = BackupActivityTest.signedIn("ada");
		ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).setup();
		AccountActivity account = controller.get();
		// With nothing saved since sign-in, both counts show empty text rather than (0).
		assertEquals("", account.backupCountText.getText().toString());
		assertEquals("", account.retrieveCountText.getText().toString());

		data.saveSight(WalksSetup.newPlace("Quiet bench"));
		// Pausing and resuming makes the screen count again, now that the saved place is waiting
		// for backup.
		controller.pause().resume();
		assertEquals("(1)", account.backupCountText.getText().toString());
	}

	@Test
	public void logoutForgetsTheUserAndOpensMore() {
		BackupActivityTest.signedIn("abe");
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		account.logoutText.performClick();

		Intent more = shadowOf(account).getNextStartedActivity();
		assertEquals(MoreActivityGuide.class.getName(), more.getComponent().getClassName());
		// Logout finishes the account screen as well as starting the More screen.
		assertTrue(account.isFinishing());
		AppPreferences prefs = new AppPreferences(account);
		assertEquals(0, prefs.getUserLoggedIn());
		assertEquals("", prefs.getUserName());
		assertEquals("", prefs.getUserPassword());
	}
}
