/*
 * Tests the upgrade screen and the three result callbacks that can unlock the guide: the startup
 * purchase check, the restore callback and the purchase callback. Each test opens the screen with
 * open, feeds Purchase objects built from Play-style JSON by purchases, and checks
 * Upgrade.isGuideUnlocked and, on success, that MainActivity is started and the screen finishes.
 * The button flows go through confirm, which asserts the confirmation text before OK is pressed.
 */
package com.calvaza.android.guide.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.calvaza.android.common.PurchasesListResultListener;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.upgrade.PurchaseResultCallback;
import app.upgrade.RestorePurchasesCallback;

/** The upgrade screen and the purchase results that unlock the full version. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

	/**
	 * The product id that unlocks; the tests also pass another id with the same prefix to show
	 * that only this id counts.
	 */
	private static final String FULL_VERSION = "com.calvaza.android.u33.item1";

	/**
	 * The current city is static, so without this reset a city loaded by an earlier test would
	 * carry over.
	 */
	@Before
	public void setUp() {
		// a new process: the first screen loads the city and the product id
		Utils.setCurrentCity(null);
	}

	/**
	 * lockedFeature decides whether lockedFeatureText is shown: true makes it visible, false hides
	 * it (GONE).
	 */
	private static UpgradeActivity open(boolean lockedFeature) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class).putExtra("lockedFeature", lockedFeature);
		return Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
	}

	/** A purchase as Play reports it. */
	private static List<Purchase> purchases(String... products) throws JSONException {
		List<Purchase> list = new ArrayList<>();
		for (String product : products) {
			// Each product gets its own token; purchaseState 0 makes the billing library report
			// the purchase as purchased, not pending.
			list.add(new Purchase("{\"orderId\":\"GPA.1234\",\"packageName\":\"com.calvaza.android.u33\",\"productId\":\"" + product
					+ "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-" + product + "\",\"acknowledged\":true}", "signature"));
		}
		return list;
	}

	/**
	 * Returns the dialog that the click opened, after checking its message, so the caller can
	 * press dialogOk on it.
	 */
	private static Dialog confirm(UpgradeActivity upgrade, int button, String question) {
		upgrade.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
		return dialog;
	}

	@Test
	public void withoutAStorePurchaseAndRestoreLeaveTheGuideLocked() {
		UpgradeActivity upgrade = open(true);
		assertEquals(View.VISIBLE, upgrade.findViewById(R.id.lockedFeatureText).getVisibility());
		// Two seconds of main-looper time let delayed work run; the price text is still empty
		// afterwards, so no price was shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", upgrade.priceText.getText().toString());

		confirm(upgrade, R.id.upgradeButton, "Buy the full version of this guide?").findViewById(R.id.dialogOk).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		confirm(upgrade, R.id.restoreButton, "Restore the full version bought with this Google account?").findViewById(R.id.dialogOk).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// Confirming both buy and restore still leaves the guide locked, the screen open and no
		// new activity started.
		assertFalse(Upgrade.isGuideUnlocked());
		assertFalse(upgrade.isFinishing());
		assertNull(shadowOf(upgrade).getNextStartedActivity());
	}

	@Test
	public void storeLinkOpensThePlayListing() {
		UpgradeActivity upgrade = open(false);
		assertEquals(View.GONE, upgrade.findViewById(R.id.lockedFeatureText).getVisibility());
		upgrade.findViewById(R.id.storeLink).performClick();
		Intent store = shadowOf(upgrade).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		Uri listing = store.getData();
		assertEquals("play.google.com", listing.getHost());
		assertEquals("/store/apps/details", listing.getPath());
	}

	@Test
	public void startupPurchaseCheckUnlocksOnlyForTheFullVersion() throws Exception {
		// The screen is opened first so that the product id the listener compares against is
		// loaded after setUp cleared the city.
		open(false);
		PurchasesListResultListener check = new PurchasesListResultListener();
		check.onResult(purchases());
		check.onResult(purchases("com.calvaza.android.u33.other"));
		assertFalse(Upgrade.isGuideUnlocked());

		// The full version unlocks even when it is listed after another product id.
		check.onResult(purchases("com.calvaza.android.u33.other", FULL_VERSION));
		assertTrue(Upgrade.isGuideUnlocked());
	}

	@Test
	public void restoreUnlocksOnlyForTheFullVersion() throws Exception {
		UpgradeActivity upgrade = open(false);
		RestorePurchasesCallback restore = new RestorePurchasesCallback(upgrade, true);
		restore.onResult(purchases());
		// An empty list and a list without the full version give different toasts, and both keep
		// the screen open.
		assertEquals("Purchases not found.", ShadowToast.getTextOfLatestToast());
		restore.onResult(purchases("com.calvaza.android.u33.other"));
		assertEquals("Unable to restore.", ShadowToast.getTextOfLatestToast());
		assertFalse(Upgrade.isGuideUnlocked());
		assertFalse(upgrade.isFinishing());

		// A match unlocks, starts MainActivity and finishes the upgrade screen.
		restore.onResult(purchases(FULL_VERSION));
		assertTrue(Upgrade.isGuideUnlocked());
		assertEquals(MainActivity.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
		assertTrue(upgrade.isFinishing());
	}

	@Test
	public void purchaseUnlocksOnlyWhenBoughtOrAlreadyOwned() throws Exception {
		UpgradeActivity upgrade = open(false);
		PurchaseResultCallback result = new PurchaseResultCallback(upgrade);
		// Cancel and error codes, with no purchases, change nothing.
		for (int refused : Arrays.asList(BillingClient.BillingResponseCode.USER_CANCELED, BillingClient.BillingResponseCode.ERROR)) {
			result.onResult(BillingResult.newBuilder().setResponseCode(refused).build(), purchases());
		}
		assertFalse(Upgrade.isGuideUnlocked());
		assertFalse(upgrade.isFinishing());

		// ITEM_ALREADY_OWNED unlocks even though the purchase list is empty, so that response code
		// alone is enough.
		result.onResult(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), purchases());
		assertEquals("Already purchased.", ShadowToast.getTextOfLatestToast());
		assertTrue(Upgrade.isGuideUnlocked());
		assertEquals(MainActivity.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
		assertTrue(upgrade.isFinishing());
	}
}
