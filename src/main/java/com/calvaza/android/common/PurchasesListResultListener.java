/*
 * Receives the purchase list from BillingUtils. If the list holds the product stored in l_2.e, it
 * closes billing and upgrades the app to the full version.
 */
package com.calvaza.android.common;

import androidx.appcompat.app.l_2;

import com.android.billingclient.api.Purchase;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.util.BillingUtils;
import com.calvaza.android.util.Utils;

import java.util.List;

public final class PurchasesListResultListener implements BillingUtils.PurchasesListResult {

    @Override
    public void onResult(List<Purchase> result) {
        // An empty list leaves the app locked and billing open.
        if (result.size() > 0) {
            Utils.printMsg("BillingUtils.PurchasesListResult.size(): " + result.size());
            if (BillingUtils.hasPurchase(result, l_2.e)) {
                BillingUtils.close();
                Upgrade.upgradeAppToFullVersion();
            }
        }
    }
}
