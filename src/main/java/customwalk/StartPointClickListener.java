package customwalk;

import android.content.Intent;
import android.view.View;

import com.calvaza.android.guide.main.custom_walk.CWSelectStartPointActivity;
import com.calvaza.android.guide.main.custom_walk.CWViewWalkRouteActivity;

/**
 * 0 goes on to the route step; 1 turns reorder mode on or off.
 */
public final class StartPointClickListener implements View.OnClickListener {
    public final CWSelectStartPointActivity activity;
    public final int button;

    public StartPointClickListener(CWSelectStartPointActivity activity, int button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        switch (button) {
            case 0:
                // For result, so that this step closes too when a later step saves.
                activity.startActivityForResult(new Intent(activity, CWViewWalkRouteActivity.class), 0);
                break;
            case 1:
                // Reorder mode makes rows draggable and blocks opening sights by tap.
                activity.sortActive = !activity.sortActive;
                activity.sightList.setDragEnabled(activity.sortActive);
                // One button toggles, so its label names what the next tap does.
                activity.editView.setText(activity.sortActive ? "Done" : "Edit");
                // Rows are redrawn so their look follows the mode.
                activity.sightAdapter.notifyDataSetChanged();
                break;
        }
    }
}
