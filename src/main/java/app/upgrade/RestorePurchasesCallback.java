/*
 * Handles a purchase query made to restore a previous purchase. The app is upgraded only when the
 * returned list contains the full-version product, and then the main activity is opened and this
 * screen finished. Otherwise the outcome is reported through a toast, but only if showErrors is
 * set. The billing connection is closed after every branch.
 */
package app.upgrade;

import androidx.appcompat.app.l_2;

import com.android.billingclient.api.Purchase;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.util.BillingUtils;
import com.calvaza.android.util.Utils;

import java.util.List;

public final class RestorePurchasesCallback implements BillingUtils.PurchasesListResult {

    public final UpgradeActivity activity;
    /**
     * When false, both failure cases stay silent.
     */
    public final boolean showErrors;

    public RestorePurchasesCallback(UpgradeActivity activity, boolean showErrors) {
        this.activity = activity;
        this.showErrors = showErrors;
    }

    @Override
    public void onResult(List<Purchase> purchases) {
        // An empty list leads straight to the "Purchases not found" branch.
        if (purchases.size() > 0) {
            Utils.printMsg("BillingUtils.PurchasesListResult.size(): " + purchases.size());

            // Purchases of other products do not unlock anything. They count as a failed restore.
            if (BillingUtils.hasPurchase(purchases, l_2.e)) {
                Upgrade.upgradeAppToFullVersion();
                Utils.openMainActivity(activity);
                activity.finish();
            }
            else if (showErrors) {
                Utils.showToast(activity.getContext(), "Unable to restore.");
            }
        }
        else if (showErrors) {
            Utils.showToast(activity.getContext(), "Purchases not found.");
        }

        // Runs last in every branch, after any activity navigation.
        BillingUtils.close();
    }

}
