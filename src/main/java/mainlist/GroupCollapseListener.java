package mainlist;

import android.widget.ExpandableListView;

import com.calvaza.android.guide.main.MainActivity;

/**
 * A tap that collapses a group. A group without tours is left expanded by its first tap, so the
 * next tap lands here and must act the same way.
 */
public final class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    public final MainActivity activity;

    public GroupCollapseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // This is the same call as on expand, so both taps on an empty group reach groupClicked.
        activity.groupClicked(groupPosition);
    }
}
