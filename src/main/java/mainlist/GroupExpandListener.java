package mainlist;

import android.widget.ExpandableListView;

import com.calvaza.android.guide.main.MainActivity;

/**
 * A tap that expands a group; groups without tours act on it in MainActivity.groupClicked.
 */
public final class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    public final MainActivity activity;

    public GroupExpandListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Every expand lands here, with or without tours; groupClicked tells them apart.
        activity.groupClicked(groupPosition);
    }
}
