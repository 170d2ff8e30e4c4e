/*
 * Handles a tap on one row of the walk info actions menu. The menu dialog is dismissed first. Then
 * the action code fixed at construction picks which WalkInfoViewBaseActivity behaviour runs, so
 * each row gets its own listener.
 */
package w2;

import android.view.View;

import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;
import com.calvaza.android.ui.AudioToolbar;
import com.calvaza.android.ui.CustomActionsMenuDialog;
import com.calvaza.android.util.Utils;

/**
 * A row of the walk info menu: 0 text size, 1 directions (the walk on the map), 2 listen.
 */
public final class ActionsMenuClickListener implements View.OnClickListener {
    public final WalkInfoViewBaseActivity activity;
    public final CustomActionsMenuDialog dialog;
    public final int action;

    public ActionsMenuClickListener(WalkInfoViewBaseActivity activity, CustomActionsMenuDialog dialog, int action) {
        this.activity = activity;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes before the action, so the menu is closed before directions or audio
        // start; a code other than 0, 1 or 2 only closes the menu.
        Utils.dismissDialog(dialog);
        if (action == 0) {
            activity.applyDescriptionTextSize(true);
        } else if (action == 1) {
            activity.showTourOnMap();
        } else if (action == 2) {
            AudioToolbar.listen(activity, activity.tour.getTourDescription(), activity.serviceConnection, activity.audioReceiver);
        }
    }
}
