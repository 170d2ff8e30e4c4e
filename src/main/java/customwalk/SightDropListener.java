package customwalk;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.main.custom_walk.CWBaseActivity;
import com.calvaza.android.guide.main.custom_walk.CWSelectStartPointActivity;
import com.mobeta.android.dslv.DragSortListView;

/**
 * Moves a dragged sight to its drop place. The adapter holds the tour's own list, so the tour is
 * reordered; its distance and duration no longer hold.
 */
public final class SightDropListener implements DragSortListView.DropListener {
    public final CWSelectStartPointActivity activity;

    public SightDropListener(CWSelectStartPointActivity activity) {
        this.activity = activity;
    }

    @Override
    public void drop(int from, int to) {
        // Dropping a sight on its own place keeps the distance and duration.
        if (from == to) {
            return;
        }
        Sight sight = activity.sightAdapter.getItem(from);
        activity.sightAdapter.remove(sight);
        // Remove then insert leaves the sight at index to. For example, from 0 to 2 turns A,B,C,D
        // into B,C,A,D.
        activity.sightAdapter.insert(sight, to);
        // Zeroed because the old values belong to the old order.
        CWBaseActivity.customTour.setDistanceInMeters(0.0);
        CWBaseActivity.customTour.setDurationInMinutes(0.0);
    }
}
