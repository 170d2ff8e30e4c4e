/*
 * Builder step that shows the chosen sights in a drag-sortable list, with the first entry marked
 * as the start. It needs a shared tour with at least two sights. The sights are auto-sorted by
 * distance on entry only while autoSort is still set. The adapter is backed by the tour's own
 * sight list, so reordering it reorders the walk.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.u33.R;
import com.mobeta.android.dslv.DragSortListView;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;

import java.util.List;

import customwalk.SightDropListener;
import customwalk.SightItemClickListener;
import customwalk.StartPointClickListener;

public class CWSelectStartPointActivity extends CWBaseActivity {
    public static final int defaultStart = 0;
    public DragSortListView sightList;
    public boolean sortActive;
    public List<Sight> sights;
    public SightRowAdapter sightAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This also catches a shared tour that was lost, for example when the builder was not
        // opened through its first step.
        if (customTour == null || customTour.getTourSights().size() < 2) {
            Utils.showToast(this, R.string.cs_minimum_num_sights);
            finish();
            return;
        }
        // sortSights clears autoSort, so coming back to this screen does not undo an order the
        // user has changed.
        if (autoSort) {
            sortSights(customTour.getTourSights());
        }
        // This is the same list object as the tour's, not a copy. ArrayAdapter keeps the list it
        // is given, so list edits reach the tour directly.
        sights = customTour.getTourSights();
        titleView.setText("Select Start Point");
        nextView.setOnClickListener(new StartPointClickListener(this, 0));
        LayoutInflater inflater = getLayoutInflater();
        View root = inflater.inflate(R.layout.custom_tour_arrange_sights_page, contentFrame, true);
        sightList = root.findViewById(R.id.editableListView);
        sightAdapter = new SightRowAdapter(this, R.layout.custom_tour_select_sight_row);
        sightList.setAdapter(sightAdapter);
        sightList.setDropListener(new SightDropListener(this));
        sightList.setOnItemClickListener(new SightItemClickListener(this));
        editView.setVisibility(View.VISIBLE);
        editView.setOnClickListener(new StartPointClickListener(this, 1));
        Utils.printMsg("Tour name: " + customTour.getTourName() + "\nTour sights: " + customTour.getTourSights().size());
    }

    public final class SightRowAdapter extends ArrayAdapter<Sight> {
        public SightRowAdapter(Context context, int resource) {
            super(context, resource, sights);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final Sight sight = getItem(position);
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.custom_tour_arrange_sights_row, null);
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.sightImage);
                holder.nameView = convertView.findViewById(R.id.sightName);
                holder.typeView = convertView.findViewById(R.id.sightType);
                holder.distanceView = convertView.findViewById(R.id.sightDistance);
                holder.mustSeeView = convertView.findViewById(R.id.sightMustSee);
                holder.positionView = convertView.findViewById(R.id.sightPosition);
                holder.flagView = convertView.findViewById(R.id.sightFlag);
                holder.arrowView = convertView.findViewById(R.id.rightArrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Positions are shown counting from 1. Only the row at defaultStart, the first, gets
            // the start flag.
            holder.positionView.setText(String.valueOf(position + 1));
            holder.nameView.setText(sight.getName());
            holder.typeView.setText(sight.getType());
            if (position == defaultStart) {
                holder.flagView.setVisibility(View.VISIBLE);
            } else {
                holder.flagView.setVisibility(View.INVISIBLE);
            }
            sight.setThumbForImageView(getActivity(), holder.imageView);
            if (sight.isMustSee()) {
                holder.mustSeeView.setVisibility(View.VISIBLE);
            } else {
                holder.mustSeeView.setVisibility(View.INVISIBLE);
            }
            if (sight.isStamped()) {
                holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.visited_confirmed, 0);
            } else {
                holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
            // A placeholder is shown until a current location is known. After that, the distance
            // from the user to the sight is formatted.
            String dist = "__.__";
            if (Utils.isLocationAssigned()) {
                double distKm = GeoUtils.distanceKm(
                        Utils.getCurrentLocation().getLatitude(),
                        Utils.getCurrentLocation().getLongitude(),
                        sight.getLocationLat(),
                        sight.getLocationLon());
                dist = Utils.formatDistanceAwayString(distKm);
            }
            holder.distanceView.setText(dist);
            // sortActive is only read here. The arrow changes to a sort handle while it is set.
            if (CWSelectStartPointActivity.this.sortActive) {
                holder.arrowView.setImageResource(R.drawable.icon_sort);
            } else {
                holder.arrowView.setImageResource(R.drawable.menuarrowright);
            }
            return convertView;
        }

        public final class ViewHolder {
            public ImageView imageView, mustSeeView, flagView, arrowView;
            public TextView nameView, typeView, distanceView, positionView;
        }
    }
}
