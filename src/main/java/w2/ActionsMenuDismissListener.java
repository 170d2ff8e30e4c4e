package w2;

import android.app.Activity;
import android.content.DialogInterface;

import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;

/**
 * Enables the options button again, which is disabled while its menu is open. kind 0 is the walk
 * info screen, 1 the sight info screen.
 */
public final class ActionsMenuDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;
    public final int kind;

    public ActionsMenuDismissListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any kind other than 0 is cast to SfgSightInfoViewActivity, so the activity passed in
        // must match its kind, or the cast throws ClassCastException.
        if (kind == 0) {
            ((WalkInfoViewBaseActivity) activity).optionsButton.setEnabled(true);
        } else {
            ((SfgSightInfoViewActivity) activity).optionsButton.setEnabled(true);
        }
    }
}
