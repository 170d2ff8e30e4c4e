/*
 * Click handler whose only action is dismissing the dialog passed to its constructor.
 */
package app.upgrade;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.util.Utils;

public final class DismissDialogClickListener implements View.OnClickListener {

    public final Dialog dialog;

    public DismissDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        Utils.dismissDialog(dialog);
    }

}
