/*
 * Shows guides as check-box rows and records which rows are ticked in a boolean array indexed by
 * position. Each view holder writes clicks into that array. Binding reads the array back, so a
 * recycled row shows the right state. getSelectedItem and getSelectedItemIds read the same array
 * to collect the ticked guides.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaza.android.entity.City;
import com.calvaza.android.u33.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Guides to back up or retrieve, each with a check box, its name and the size of its data.
 */
public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.CityViewHolder> {
    public final List<City> cities;
    /**
     * Check state by position; rows start unchecked.
     */
    public final boolean[] checked;

    public CityListAdapter(List<City> cities) {
        this.cities = cities;
        // The array is sized once from the list, so the list's length must stay fixed while this
        // adapter uses it; a position past the array's end would throw.
        this.checked = new boolean[cities.size()];
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        City city = cities.get(position);
        holder.checkBox.setText(city.getLocationName());
        // The state comes from the array rather than the view, which clears any tick a recycled
        // row carried over from another position.
        holder.checkBox.setChecked(checked[position]);
        holder.sizeView.setText(city.getData_size());
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_sync_list_item, parent, false);
        return new CityViewHolder(v);
    }

    /**
     * The checked guides, in list order.
     */
    public ArrayList<City> getSelectedItem() {
        ArrayList<City> selected = new ArrayList<>();
        for (int i = 0; i < cities.size(); i++) {
            if (checked[i]) {
                selected.add(cities.get(i));
            }
        }
        return selected;
    }

    /**
     * The location ids of the checked guides, joined with commas.
     */
    public StringBuilder getSelectedItemIds() {
        StringBuilder ids = new StringBuilder();
        for (City city : getSelectedItem()) {
            // A comma goes before every id but the first: ids 4, 9 and 12 give "4,9,12", and no
            // selection gives an empty builder.
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(city.getLocationId());
        }
        return ids;
    }

    public final class CityViewHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final TextView sizeView;

        public CityViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cityCheckBox);
            sizeView = itemView.findViewById(R.id.citySize);

            // The box has already toggled by the time the click arrives, so its new state is
            // stored at the row's current position.
            checkBox.setOnClickListener(view -> checked[getAdapterPosition()] = checkBox.isChecked());
        }
    }
}
