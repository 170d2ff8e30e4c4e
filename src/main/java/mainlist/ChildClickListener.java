/*
 * Handles taps on walk rows of the main screen's expandable list. It reads the tapped tour from
 * the adapter and chooses what to open by its group's idx. It always returns true, so the list
 * treats every child tap as handled, even when idx is outside 0 to 3.
 */
package mainlist;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.calvaza.android.entity.Tour;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.tracks.TrackMapViewActivity;

/**
 * Opens the tour of a tapped row; the group's idx, not its position, tells the kind of walk.
 */
public final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    public final MainActivity activity;

    public ChildClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Tour tour = activity.adapter.getChild(groupPosition, childPosition);
        switch (activity.adapter.getGroup(groupPosition).getIdx()) {
            case 0:
                activity.onTourSelected(tour.getTourId());
                break;
            case 1:
                activity.onDiscoveryWalkSelected(tour.getTourId());
                break;
            case 2:
                // the isHeader row starts a new custom walk
                activity.onCustomTourSelected(tour.getIsHeader() == 1 ? 0 : tour.getTourId());
                break;
            case 3:
                // Tracks are looked up by getTrackId rather than the tour id, and they open the
                // track map screen directly instead of going through a MainActivity handler.
                activity.startActivity(new Intent(activity, TrackMapViewActivity.class).putExtra("trackId", tour.getTrackId()));
                break;
        }
        return true;
    }
}
