package w2;

import android.content.Intent;
import android.view.View;

import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.custom_walk.CWBaseActivity;
import com.calvaza.android.guide.main.custom_walk.CWNameActivity;
import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;
import com.calvaza.android.ui.CustomActionsMenuDialog;
import com.calvaza.android.util.Utils;

import java.util.ArrayList;

/**
 * Opens the custom walk flow in edit mode for the shown walk; request code 1 brings the saved walk
 * back to WalkInfoViewBaseActivity.onActivityResult.
 */
public final class EditTourClickListener implements View.OnClickListener {
    public final WalkInfoViewBaseActivity activity;
    public final CustomActionsMenuDialog dialog;
    public final Tour tour;

    public EditTourClickListener(WalkInfoViewBaseActivity activity, CustomActionsMenuDialog dialog, Tour tour) {
        this.activity = activity;
        this.dialog = dialog;
        this.tour = tour;
    }

    @Override
    public void onClick(View v) {
        Utils.dismissDialog(dialog);
        // A custom walk is edited in place: the shown tour object itself goes to the edit flow.
        Tour editTour = tour;
        // saveTour updates a tour by its row id and always stores it as custom, so a sightseeing
        // walk is edited as a new custom walk copied from it.
        if (!tour.isCustomTour()) {
            editTour = new Tour();
            editTour.setCustomTour(true);
            editTour.setTourName(tour.getTourName());
            editTour.setTourDescription(tour.getTourDescription());
            // The list is copied, so adding or removing sights in the edit leaves the sightseeing
            // walk's own list unchanged; the Sight objects themselves are shared.
            editTour.setTourSights(new ArrayList<>(tour.getTourSights()));
        }
        // Both the walk and the edit mode are set before the flow starts.
        CWBaseActivity.setCustomTour(editTour);
        CWBaseActivity.setCustomTourInEditMode(true);
        activity.startActivityForResult(new Intent(activity, CWNameActivity.class), 1);
    }
}
