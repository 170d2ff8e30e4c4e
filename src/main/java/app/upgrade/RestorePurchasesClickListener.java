/*
 * Click handler that closes the dialog and queries the user's existing purchases. It passes them
 * to a RestorePurchasesCallback, which may unlock the full version.
 */
package app.upgrade;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.util.BillingUtils;
import com.calvaza.android.util.Utils;

public final class RestorePurchasesClickListener implements View.OnClickListener {

    public final UpgradeActivity activity;
    public final Dialog dialog;

    public RestorePurchasesClickListener(UpgradeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        Utils.dismissDialog(dialog);

        // true makes failures visible, since the user asked for this restore explicitly.
        RestorePurchasesCallback callback = new RestorePurchasesCallback(activity, true);
        BillingUtils.queryPurchasesList(activity.getActivity(), callback, 2);
    }

}
