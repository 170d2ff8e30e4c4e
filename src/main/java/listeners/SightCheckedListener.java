package listeners;

import android.widget.CompoundButton;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.main.custom_walk.CWBaseActivity;
import com.calvaza.android.guide.main.custom_walk.CWSelectAttractionsActivity;

import java.util.List;

/**
 * Check box of a row in the attractions list: adds the sight to the walk or takes it out, and
 * redraws its marker.
 */
public final class SightCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final CWSelectAttractionsActivity.SightListAdapter adapter;
    public final Sight sight;
    public final int position;

    public SightCheckedListener(CWSelectAttractionsActivity.SightListAdapter adapter, Sight sight, int position) {
        this.adapter = adapter;
        this.sight = sight;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The walk is updated before the marker is redrawn, and the walk changes even when no map
        // is shown.
        selectSight(sight, checked);
        // The adapter was made with the activity as its context.
        CWSelectAttractionsActivity activity = (CWSelectAttractionsActivity) adapter.getContext();
        // Without a map only the walk changes; the marker is drawn when the map comes up.
        if (activity.mapSurfaceView != null) {
            // position is fixed when the row is bound and must still be the row of sight.
            CustomAnnotation annotation = adapter.getItem(position);
            activity.setAnnotationIcon(annotation);
            activity.mapSurfaceView.updateAnnotation(annotation);
        }
    }

    /**
     * Puts the sight into the walk or takes it out; the walk's distance and duration no longer
     * hold.
     */
    public static void selectSight(Sight sight, boolean selected) {
        sight.setSelected(selected);
        List<Sight> tourSights = CWBaseActivity.customTour.getTourSights();
        // Unticking a sight that is not in the walk leaves the list as it was.
        if (!selected) {
            tourSights.remove(sight);
        } else if (!tourSights.contains(sight)) {
            tourSights.add(sight);
        }
        // Both are zeroed on every call, even when the list did not change.
        CWBaseActivity.customTour.setDistanceInMeters(0.0);
        CWBaseActivity.customTour.setDurationInMinutes(0.0);
    }
}
