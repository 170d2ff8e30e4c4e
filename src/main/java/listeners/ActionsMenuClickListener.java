/*
 * Runs one entry of the sight screen's actions menu, chosen by the action number fixed at
 * construction. The dialog is closed first, so the chosen action runs with the menu already gone.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import com.calvaza.android.guide.main.helpers.CameraActivity;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;
import com.calvaza.android.ui.AudioToolbar;
import com.calvaza.android.ui.CustomActionsMenuDialog;
import com.calvaza.android.util.Utils;

/**
 * A row of the sight info menu: 0 text size, 1 directions, 2 add photo, 3 listen, 4 language.
 */
public final class ActionsMenuClickListener implements View.OnClickListener {
    public final SfgSightInfoViewActivity activity;
    public final CustomActionsMenuDialog dialog;
    public final int action;

    public ActionsMenuClickListener(SfgSightInfoViewActivity activity, CustomActionsMenuDialog dialog, int action) {
        this.activity = activity;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // This runs for every tap, even with an action number outside 0 to 4, so a tap always
        // closes the menu.
        Utils.dismissDialog(dialog);
        if (action == 0) {
            activity.toggleTextSize(true);
        } else if (action == 1) {
            activity.showAttractionOnMap(true);
        } else if (action == 2) {
            // Request code 18 is the value the sight screen has to match when the camera's result
            // comes back.
            activity.startActivityForResult(new Intent(activity, CameraActivity.class), 18);
        } else if (action == 3) {
            // Passes the screen's description text together with its own service connection and
            // audio receiver.
            AudioToolbar.listen(activity, activity.descriptionContent, activity.serviceConnection, activity.audioReceiver);
        } else if (action == 4) {
            activity.showLanguageDialog();
        }
    }
}
