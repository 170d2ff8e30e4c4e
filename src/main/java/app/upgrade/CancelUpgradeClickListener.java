/*
 * Click handler that dismisses the dialog it was constructed with, through Utils.dismissDialog. It
 * does not finish the upgrade activity it also stores, so that screen stays open.
 */
package app.upgrade;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.util.Utils;

public final class CancelUpgradeClickListener implements View.OnClickListener {

    public final UpgradeActivity activity;
    public final Dialog dialog;

    public CancelUpgradeClickListener(UpgradeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        Utils.dismissDialog(dialog);
    }

}
