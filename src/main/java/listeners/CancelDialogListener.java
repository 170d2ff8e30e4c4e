package listeners;

import android.content.DialogInterface;

/**
 * Closes the dialog and does nothing else; used for "Cancel" buttons.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dlg, int which) {
        dlg.cancel();
    }
}
