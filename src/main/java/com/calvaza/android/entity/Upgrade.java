package com.calvaza.android.entity;

import com.calvaza.android.common.PurchasesListResultListener;
import com.calvaza.android.util.BillingUtils;
import com.calvaza.android.util.Utils;

import app.backup2.AppPreferences;
import app.backup2.BackupData;

/**
 * The full-version state. The guide is unlocked by a purchase (a row in the upgrade table) or by a
 * user premium that has not expired.
 */
public class Upgrade {

	private final int id;
	private final int version;

	private Upgrade(int id, int version) {
		this.id = id;
		this.version = version;
	}

	public int getId() {
		return id;
	}

	public int getVersion() {
		return version;
	}

	public static boolean isGuideUnlocked() {
		// A purchase row wins on its own. The premium preferences are read only when there is
		// none.
		if (BackupData.getInstance().checkUpgrade()) {
			return true;
		}
		AppPreferences prefs = new AppPreferences(Utils.getAppContext());
		// Only the value 1 counts as premium.
		if (prefs.getUserPremium() != 1) {
			return false;
		}
		// The expiration is a Unix time in seconds; -1 stands for an unlimited premium.
		int expDate = prefs.getUserPremiumExpDate();
		// The expiry must be strictly later than now, so an expiry equal to the current second is
		// already expired. The 0 left by clearUserCredentials always counts as expired.
		return expDate == -1 || expDate > Utils.getUnixTime();
	}

	/**
	 * Asks the store for the user's purchases while the guide is locked; a purchase of the full
	 * version unlocks it through PurchasesListResultListener.
	 */
	public static void checkAppVersion() {
		if (!isGuideUnlocked()) {
			// An unlocked guide makes no billing call at all.
			BillingUtils.queryPurchasesList(Utils.getAppContext(), new PurchasesListResultListener(), BillingUtils.SKU_TYPE.INAPP);
		}
	}

	// Logout: forgets the user and the user's premium
	public static void clearUserCredentials() {
		AppPreferences prefs = new AppPreferences(Utils.getAppContext());
		prefs.setUserName("");
		prefs.setUserPassword("");
		prefs.setUserLoggedIn(0);
		prefs.setUserPremium(0);
		// Premium and its expiry are both reset, so isGuideUnlocked falls back to the purchase row
		// alone.
		prefs.setUserPremiumExpDate(0);
	}

	public static void setUserPremiumByExpiration(String ur_premium_exp) {
		new AppPreferences(Utils.getAppContext()).setUserPremiumExpDate(ur_premium_exp);
	}

	/**
	 * Records the purchase of the full version for the current guide.
	 */
	public static void upgradeAppToFullVersion() {
		int appVersion = new AppPreferences(Utils.getAppContext()).getAppVersion();
		// The row is tied to the current guide's id and the app version stored in the preferences.
		BackupData.getInstance().updateUpgradeTable(new Upgrade(BackupData.getCurrentGuideId(), appVersion));
	}
}
