/*
 * Lists CustomAnnotation search results, each with its name and an icon chosen by its type. Icons
 * come from a static map built from two parallel arrays, where categoryKeys[i] maps to
 * categoryIcons[i]. Entries of 0 and unknown types fall back to category_show_tours. The map is
 * built once, by the first adapter constructed, and then shared by every instance.
 */
package com.calvaza.android.guide.city;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.u33.R;

import java.util.HashMap;
import java.util.List;

public final class SearchListAdapter  extends RecyclerView.Adapter<SearchListAdapter.SearchViewHolder>{
    public final List<CustomAnnotation> annotations;
    public SearchItemClickListener itemClickListener;

    public void setOnItemClickListener(SearchItemClickListener listener) { this.itemClickListener = listener; }

    public interface SearchItemClickListener {
        void onItemClicked(int selectedPosition);
    }

    public SearchListAdapter(List<CustomAnnotation> annotations) {
        this.annotations = annotations;
        // Builds the static icon map before any row is bound, since getImageMapItem reads it
        // without a null check.
        SearchListAdapter.initImageMap();
    }

    @Override
    public int getItemCount()
    {
        return annotations.size();
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        CustomAnnotation curAnnotation = annotations.get(position);
        holder.nameView.setText(curAnnotation.mName);
        // The icon view may be absent from the row layout, and then no icon is set.
        if (null != holder.iconView) {
            // The "sighttype" and "Custom" checks run before the map lookup, so they override any
            // map entry.
            if (curAnnotation.matchType("sighttype"))
                holder.iconView.setBackgroundResource(R.drawable.category_show_tours);
            else if (curAnnotation.matchType("Custom"))
                holder.iconView.setBackgroundResource(R.drawable.img_no_photo_icon);
            else
                holder.iconView.setBackgroundResource(getImageMapItem(curAnnotation.mType));
        }
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewtype)
    {
        // Inflates with the parent's context because the adapter keeps no Context of its own.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_item, parent, false);
        return new SearchViewHolder(v);
    }

    public final class SearchViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView nameView;

        public static final int defaultType = 0;

        public SearchViewHolder(View itemView)
        {
            super(itemView);
            iconView = itemView.findViewById(R.id.top_scroll_icon);
            nameView = itemView.findViewById(R.id.text1);

            // getAdapterPosition may be RecyclerView.NO_POSITION (-1) for a row that is no longer
            // bound, and it is passed to the listener as is.
            itemView.setOnClickListener(view -> {
                if (itemClickListener != null)
                    itemClickListener.onItemClicked(getAdapterPosition());

            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever the list order changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and RecyclerView pools recycled holders by type, so
        // a holder is only reused for the same position.
        return position;
    }

    /**
     * Parallel to categoryIcons, and both arrays hold 65 entries in the same order, so adding or
     * removing a key needs the matching icon at the same index. For example, "bank" at index 6
     * pairs with category_bank.
     */
    public static final String[] categoryKeys = new String[] {
            "hospital", "primary;trunk", "florist", "trunk", "residential",
            "tertiary", "bank", "station", "fast_food", "fuel", "park", "cafe",
            "cinema", "college", "common", "convenience", "pharmacy", "pub",
            "hotel", "supermarket", "primary", "school", "atm", "information",
            "path", "bus_station", "restaurant", "unclassified", "secondary",
            "service", "place_of_worship", "university", "playground",
            "museum", "nightclub", "outdoor", "parking", "road", "library",
            "secondary_link", "primary_link", "police", "post_office",
            "pedestrian", "aerodrome", "living_street", "attraction",
            "fire_station", "trunk_link", "subway_entrance", "motorway",
            "primary_link;primary", "post_box", "stadium", "kiosk",
            "motorway_link;motorway", "trunk_link;secondary", "theatre",
            "toilets", "courthouse", "primary;secondary", "memorial",
            "construction", "castle", "footway" };
    /**
     * A 0 marks a key with no icon of its own, for example "florist" at index 2, and it makes
     * getImageMapItem use the fallback.
     */
    public static final Integer[] categoryIcons = new Integer[] { R.drawable.category_hospital, 0, 0, 0,
            0, 0, R.drawable.category_bank, R.drawable.category_station, R.drawable.category_fast_food,
            R.drawable.category_fuel, R.drawable.category_park, R.drawable.category_cafe, R.drawable.category_cinema,
            R.drawable.category_college, 0, R.drawable.category_convenience, R.drawable.category_pharmacy,R.drawable.category_pub,
            R.drawable.category_hotel, R.drawable.category_supermarket, 0, 0, R.drawable.category_atm, R.drawable.category_info, 0,
            R.drawable.category_bus_station, R.drawable.category_restaurant, 0, 0, 0, R.drawable.category_place_of_worship,
            R.drawable.category_university, 0, R.drawable.category_museum, R.drawable.category_nightclub, 0,
            R.drawable.category_parking, 0, R.drawable.category_library, 0, 0, R.drawable.category_police, R.drawable.category_post_office,
            0, 0, 0, 0, 0, 0, R.drawable.category_subway, 0, 0, 0,
            R.drawable.category_stadium, 0, 0, 0, R.drawable.category_theater, R.drawable.category_toilets, 0, 0,
            R.drawable.category_memorial, 0, R.drawable.category_castle, 0 };

    /**
     * Static and built lazily, so it outlives any single adapter and is shared by all of them.
     */
    public static HashMap<String, Integer> imageMap;

    public static Integer getImageMapItem(String item) {
        // A type with no key gives null here, and together with the 0 entries it falls back to
        // category_show_tours. imageMap must already be built, or the call throws a
        // NullPointerException.
        Integer iconResId = imageMap.get(item);
        if (iconResId == null || iconResId <= 0)
            iconResId = R.drawable.category_show_tours;
        return iconResId;
    }

    public static void initImageMap() {
        // Builds only when the map is missing or empty, so later constructors reuse the existing
        // entries.
        if (imageMap == null || imageMap.size() < 1 ) {
            imageMap = new HashMap<String, Integer>();
            int count = 0;
            while (count < categoryKeys.length) {
                // Duplicate keys would overwrite earlier ones, but each key in categoryKeys
                // appears only once.
                imageMap.put(categoryKeys[count], categoryIcons[count]);
                count++;
            }
        }
    }
}
