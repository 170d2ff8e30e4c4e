package u2;

import android.content.Intent;
import android.view.View;

import app.backup2.BackupData;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocManageActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;

/**
 * A row of the personal places list: 0 the row, opening the place; 1 its Delete button.
 */
public final class HolderClickListener implements View.OnClickListener {
    public final CsLocManageActivity.SightsAdapter.SightViewHolder holder;
    public final int action;

    public HolderClickListener(CsLocManageActivity.SightsAdapter.SightViewHolder holder, int action) {
        this.holder = holder;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        CsLocManageActivity activity = (CsLocManageActivity) holder.itemView.getContext();
        // The position is read at tap time, so rows shifted by an earlier delete still find their
        // own place.
        int position = holder.getAbsoluteAdapterPosition();
        Sight sight = activity.sights.get(position);
        if (action == 0) {
            // The place opens by its sight id, not by its row.
            activity.startActivity(new Intent(activity, CsLocViewActivity.class).putExtra("sightId", sight.getSightId()));
        } else if (BackupData.getInstance(activity).deleteCsSight(sight.getSightId())) {
            // The city map drops the place's marker when it resumes.
            CityOsmMapActivity.PoiRequest.pendingDeleteIds.add(sight.getSightId());
            // The map refresh flag is set only after the delete succeeded.
            CityOsmMapActivity.pendingMapRefresh = true;
            activity.sights.remove(position);
            // Later rows move down by one after the remove, so a kept selection would point at
            // another place.
            activity.adapter.selectedPosition = -1;
            activity.adapter.notifyDataSetChanged();
        } else {
            // A place that is part of a custom walk is not deleted.
            Utils.showBasicOkDialog(null, activity.getString(R.string.cs_location_in_walk), activity);
        }
    }
}
