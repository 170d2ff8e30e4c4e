/*
 * Dispatches every button of the attractions step by the number given at construction. Button 1
 * wires up the dialog that belongs to the view in front and then shows it. The map dialog's four
 * choices are themselves instances of this class, with numbers 3 to 6, so one class serves both
 * the toolbar and that dialog. Choices 3 to 6 close the dialog and filter the map again with the
 * current search text.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import com.calvaza.android.guide.main.custom_walk.CWSelectAttractionsActivity;
import com.calvaza.android.guide.main.custom_walk.CWSelectStartPointActivity;
import com.calvaza.android.guide.main.custom_walk.ShowAllSightsClickListener;
import com.calvaza.android.guide.main.custom_walk.ShowMustSeeClickListener;
import com.calvaza.android.guide.main.custom_walk.SortByNameClickListener;
import com.calvaza.android.guide.main.custom_walk.SortByDistanceClickListener;
import com.calvaza.android.guide.main.custom_walk.SortByCategoryClickListener;
import com.calvaza.android.guide.main.tracks.DismissOnClickListener;

import de.halfbit.pinnedsection.PinnedSectionListView;

/**
 * Buttons of the attractions step: 0 Next, 1 the filter/sort dialog of the view shown, 2 my
 * location, 3 to 6 the map dialog's choices (map filter 0 to 3).
 */
public final class SelectAttractionsClickListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;
    public final int button;

    public SelectAttractionsClickListener(CWSelectAttractionsActivity activity, int button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        switch (button) {
            case 0:
                // For result, so that this step closes too when a later step saves.
                activity.startActivityForResult(new Intent(activity, CWSelectStartPointActivity.class), 0);
                break;
            case 1:
                // The switcher shows either the list or the map. A PinnedSectionListView in front
                // means the list gets the sort dialog; any other view gets the map dialog.
                if (activity.viewSwitcher.getCurrentView() instanceof PinnedSectionListView) {
                    activity.showAllSightsButton.setOnClickListener(new ShowAllSightsClickListener(activity));
                    activity.showMustSeeButton.setOnClickListener(new ShowMustSeeClickListener(activity));
                    activity.sortByNameButton.setOnClickListener(new SortByNameClickListener(activity));
                    activity.sortByDistanceButton.setOnClickListener(new SortByDistanceClickListener(activity));
                    activity.sortByCategoryButton.setOnClickListener(new SortByCategoryClickListener(activity));
                    activity.cancelListButton.setOnClickListener(new DismissOnClickListener(activity.sortListDialog));
                    activity.sortListDialog.show();
                } else {
                    // These numbers become filters 0 to 3 through button - 3 below: 3 is all
                    // sights, 4 must-see, 5 bookmarked and 6 personal places.
                    activity.displayAllSightsButton.setOnClickListener(new SelectAttractionsClickListener(activity, 3));
                    activity.displayMustSeeButton.setOnClickListener(new SelectAttractionsClickListener(activity, 4));
                    activity.displayBookmarkedButton.setOnClickListener(new SelectAttractionsClickListener(activity, 5));
                    activity.displayPersonalButton.setOnClickListener(new SelectAttractionsClickListener(activity, 6));
                    activity.cancelMapButton.setOnClickListener(new DismissOnClickListener(activity.sortMapDialog));
                    activity.sortMapDialog.show();
                }
                break;
            case 2:
                // myLocationEnabled sets the direction of the toggle: when it is on, the tap turns
                // it off, and when it is off, the tap turns it on.
                if (activity.myLocationEnabled) {
                    activity.disableMyLocationOnMap();
                } else {
                    activity.enableMyLocation();
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                activity.sortMapDialog.dismiss();
                // For example, the bookmarked choice is button 5, so applyMapFilter gets filter 2.
                // It also gets the text now typed in the search view, so the search still applies
                // under the new filter.
                CWSelectAttractionsActivity.applyMapFilter(activity, button - 3, activity.searchView.getQuery().toString());
                break;
        }
    }
}
