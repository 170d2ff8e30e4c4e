/*
 * Click handler that closes the dialog and then starts a billing purchase flow for the
 * full-version product. The flow is launched from the upgrade activity's host activity, and
 * PurchaseResultCallback handles the outcome.
 */
package app.upgrade;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.l_2;

import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.util.BillingUtils;
import com.calvaza.android.util.Utils;

public final class PurchaseClickListener implements View.OnClickListener {

    public final UpgradeActivity activity;
    public final Dialog dialog;

    public PurchaseClickListener(UpgradeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        // The dialog is dismissed before the billing flow starts, so it is not left showing behind
        // the purchase screen.
        Utils.dismissDialog(dialog);

        // Any exception while creating the callback or launching the purchase is printed and
        // swallowed. The click then has no further effect.
        try {
            PurchaseResultCallback callback = new PurchaseResultCallback(activity);
            // l_2.e is the product id of the full version
            BillingUtils.launchPurchase(activity.getActivity(), callback, l_2.e, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
