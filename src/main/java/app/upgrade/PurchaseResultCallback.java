/*
 * Handles the result of a purchase flow. It logs the response code and closes the billing
 * connection. On a successful purchase, or on an item the user already owns, it unlocks the full
 * version, opens the main activity and finishes the upgrade activity.
 */
package app.upgrade;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.util.BillingUtils;
import com.calvaza.android.util.Utils;

import java.util.List;

public final class PurchaseResultCallback implements BillingUtils.BillingListResult {

    public final UpgradeActivity activity;

    public PurchaseResultCallback(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(BillingResult billingResult, List<Purchase> purchases) {
        Utils.printMsg("BillingListResult.billingResult.getResponseCode()@" + billingResult.getResponseCode());
        // The connection is closed before the code is inspected, so every outcome releases it,
        // including the ignored ones.
        BillingUtils.close();

        // Only OK and ITEM_ALREADY_OWNED lead to any action. Other codes, such as a user cancel,
        // only log and close.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Utils.showToast(activity.getContext(), "Purchase successful.");

            Upgrade.upgradeAppToFullVersion();
            Utils.openMainActivity(activity);
            // Finishing removes the upgrade screen, so going back from the main activity does not
            // return to it.
            activity.finish();
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Utils.showToast(activity.getContext(), "Already purchased.");

            Upgrade.upgradeAppToFullVersion();
            Utils.openMainActivity(activity);
            activity.finish();
        }
    }

}
