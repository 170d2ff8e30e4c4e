/*
 * Binds each Sight in the given list to a row showing its 1-based position, name, type, thumbnail,
 * must-see badge, visited marker and distance from the current location. The list is kept by
 * reference, so its owner changes it and calls notifyDataSetChanged. A tap on a row passes the
 * adapter position to the registered SightItemClickListener.
 */
package com.calvaza.android.guide.attractions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;

import java.util.List;

public final class SightListAdapter  extends RecyclerView.Adapter<SightListAdapter.SightViewHolder>{
    /**
     * Kept by reference, so changes made by the owner appear on the next notify.
     */
    public final List<Sight> sights;
    public final int layoutResId;
    public final Context context;
    public SightItemClickListener itemClickListener;

    public void setOnItemClickListener(SightItemClickListener listener) { this.itemClickListener = listener; }

    public interface SightItemClickListener {
        void onItemClicked(int selectedPosition);
    }

    public SightListAdapter(Context context, List<Sight> sights, int layoutResId) {
        this.context = context;
        this.sights = sights;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getItemCount()
    {
        return sights.size();
    }

    @Override
    public void onBindViewHolder(SightViewHolder holder, int position) {
        Sight curSight = sights.get(position);

        // The row layout may have no R.id.count view, in which case findViewById gave null and the
        // count is skipped.
        if (null != holder.countView)
            holder.countView.setText(String.valueOf(position + 1));

        holder.nameView.setText(curSight.getName());
        holder.typeView.setText(curSight.getType());
        curSight.setThumbForImageView(context, holder.imageView);

        // INVISIBLE keeps the badge's space in the row, so names line up whether or not the badge
        // shows.
        holder.mustSeeView.setVisibility(curSight.isMustSee() ? View.VISIBLE : View.INVISIBLE);

        // Custom sights get an empty type, which overrides the text set above.
        if (!curSight.isCustomSight()) {
            holder.typeView.setText(curSight.getType());
        } else {
            holder.typeView.setText("");
        }

        // Both branches set the drawables because holders are reused; without the reset, a
        // recycled row would keep another sight's visited marker.
        if (!curSight.isStamped()) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.visited_confirmed, 0);
        }

        String distanceText;
        // Without a known location the distance shows a placeholder instead of a number.
        if (Utils.isLocationAssigned()) {
            distanceText = Utils.formatDistanceAwayString(GeoUtils.distanceKm(
                    Utils.getCurrentLocation().getLatitude(),
                    Utils.getCurrentLocation().getLongitude(),
                    curSight.getLocationLat(), curSight.getLocationLon()));
        } else {
            distanceText = "__.__";
        }
        holder.distanceView.setText(distanceText);
    }

    @Override
    public SightViewHolder onCreateViewHolder(ViewGroup parent, int viewtype)
    {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(layoutResId,parent,false);
        return new SightViewHolder(v);
    }

    public final class SightViewHolder extends RecyclerView.ViewHolder {

        public final TextView countView;
        public final TextView nameView;
        public final TextView distanceView;
        public final TextView typeView;
        public final ImageView imageView;
        public final ImageView mustSeeView;

        public static final int defaultType = 0;

        public SightViewHolder(View itemView)
        {
            super(itemView);
            countView = itemView.findViewById(R.id.count);
            nameView = itemView.findViewById(R.id.attractionName);
            distanceView = itemView.findViewById(R.id.sightDistance);
            typeView = itemView.findViewById(R.id.sightType);
            imageView = itemView.findViewById(R.id.sightImage);
            mustSeeView = itemView.findViewById(R.id.mustSeeImage);

            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) for a row that is no longer
            // bound, and that value is passed on unchanged.
            itemView.setOnClickListener(view -> {
                if (itemClickListener != null)
                    itemClickListener.onItemClicked(getAdapterPosition());

            });
        }
    }
}
