package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calvaza.android.entity.Tour;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Walk groups of the main screen and their tours. A group without an entry in the child map has
 * no children; the entry marked isHeader 1 is the row that starts a new custom walk.
 */
public class TourListAdapter extends BaseExpandableListAdapter {
    public final Context context;
    public ArrayList<GroupHeader> listDataHeader;
    public HashMap<GroupHeader, List<Tour>> listDataChild;

    /**
     * mode 0 is the main screen's walk list, the only list this adapter shows.
     */
    public TourListAdapter(Context context, ArrayList<GroupHeader> listDataHeader, HashMap<GroupHeader, List<Tour>> listDataChild, int mode) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    /**
     * The setters only swap the data; the list redraws after notifyDataSetChanged is called.
     */
    public void setListDataHeader(ArrayList<GroupHeader> listDataHeader) {
        this.listDataHeader = listDataHeader;
    }

    public void setListDataChild(HashMap<GroupHeader, List<Tour>> listDataChild) {
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in the map counts as an empty group instead of failing.
        List<Tour> tours = listDataChild.get(listDataHeader.get(groupPosition));
        return tours == null ? 0 : tours.size();
    }

    @Override
    public GroupHeader getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Tour getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this has no null check. It works only for children the list was
        // told exist.
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * The ids are plain positions, which shift when groups are dropped, so they are not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tour_list_group, parent, false);
        }
        GroupHeader group = getGroup(groupPosition);
        // colorHex must be a string Color.parseColor accepts, such as "#RRGGBB"; any other value
        // throws.
        convertView.findViewById(R.id.groupColor).setBackgroundColor(Color.parseColor(group.colorHex));
        ((TextView) convertView.findViewById(R.id.groupTitle)).setText(group.title);
        TextView subtitleView = convertView.findViewById(R.id.groupSubtitle);
        subtitleView.setText(group.subtitle);
        // VISIBLE is set back for a non-empty subtitle because a reused row may have had the view
        // hidden.
        subtitleView.setVisibility(group.subtitle.isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tour_list_child, parent, false);
        }
        Tour tour = getChild(groupPosition, childPosition);
        TextView nameView = convertView.findViewById(R.id.tourName);
        TextView infoView = convertView.findViewById(R.id.tourInfo);
        if (tour.getIsHeader() == 1) {
            nameView.setText(R.string.create_custom_walk);
            // A reused row can switch between the header kind and a tour, so the info line is
            // hidden here and shown again below.
            infoView.setVisibility(View.GONE);
        } else {
            nameView.setText(tour.getTourName());
            // a discovery walk and a track have no duration: their rows give the length alone
            infoView.setText((tour.isDiscovery() || tour.isTrack() ? "" : Utils.formatDurationString(tour.getDurationInMinutes()) + " / ") + Utils.formatDistanceString(tour.getDistanceInMeters() / 1000));
            infoView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * A group of the list; idx tells the kind of walks it holds and stays fixed when groups are
     * dropped. Compared by identity, as a key of the child map.
     */
    public static class GroupHeader {
        private final int idx;
        private final String title;
        private final String subtitle;
        private final String colorHex;

        public GroupHeader(int idx, String title, String subtitle, String colorHex) {
            this.idx = idx;
            this.title = title;
            this.subtitle = subtitle;
            this.colorHex = colorHex;
        }

        public int getIdx() {
            return idx;
        }
    }
}
