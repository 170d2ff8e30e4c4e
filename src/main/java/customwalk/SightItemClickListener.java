/*
 * Turns a tap on a row of the start-point list into opening that sight's screen. The static
 * openSight is also called by SightRowClickListener on the attractions list, so both lists open
 * sights the same way.
 */
package customwalk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.main.custom_walk.CWSelectStartPointActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;

/**
 * Opens the tapped sight of the start-point list; taps do nothing while reordering.
 */
public final class SightItemClickListener implements AdapterView.OnItemClickListener {
    public final CWSelectStartPointActivity activity;

    public SightItemClickListener(CWSelectStartPointActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.sortActive) {
            // The row position is used directly as an index into activity.sights, so that list has
            // to be in the same order as the rows shown.
            openSight(activity, activity.sights.get(position));
        }
    }

    /**
     * Opens a sight from inside the walk editor, without its options menu.
     */
    public static void openSight(Activity activity, Sight sight) {
        // isCustomSight picks the screen: a personal place opens CsLocViewActivity, and any other
        // sight opens SfgSightInfoViewActivity. Both screens receive the id under the same
        // "sightId" key.
        Intent intent = new Intent(activity, sight.isCustomSight() ? CsLocViewActivity.class : SfgSightInfoViewActivity.class);
        intent.putExtra("sightId", sight.getSightId());
        intent.putExtra("flagHideMenu", true);
        activity.startActivity(intent);
    }
}
