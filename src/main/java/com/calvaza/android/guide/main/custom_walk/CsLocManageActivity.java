/*
 * Lists the user's custom sights from BackupData in a RecyclerView, with thumbnail, type, visited
 * mark and distance from the current location. The static refreshNeeded flag, set by the edit
 * screen, makes onResume reload the list, and location updates that count as a move redraw the
 * rows with new distances. Row clicks and the delete button go to HolderClickListener with codes 0
 * and 1, and the edit toggle goes to EditModeCheckedListener. The adapter's selectedPosition links
 * one row's delete checkbox to showing that row's delete button.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.backup2.BackupData;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.EditModeCheckedListener;
import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import listeners.ActivityClickListener;
import u2.HolderClickListener;

public class CsLocManageActivity extends AppCompatActivityLocationBase {
	/**
	 * Set by other screens; onResume consumes it and resets it.
	 */
	public static boolean refreshNeeded;
	public List<Sight> sights = new ArrayList<>();
	public SightsAdapter adapter;

	/**
	 * Replaces the list reference; the adapter reads the sights field on every call, so callers
	 * must notify it after reloading.
	 */
	public final void refreshSights() {
		sights = BackupData.getInstance(this).getCsSights();
		Utils.printMsg("allAttractions.size()#" + sights.size());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.custom_loc_manage_screen, R.id.editPoiRootContainer, R.id.footerContainer,
				false);

		getHeader().setVisibility(View.GONE);
		// Loaded before the adapter is created so the first layout shows the stored sights.
		refreshSights();
		Utils.printMsg("allAttractions.size()#" + sights.size());

		final ImageButton backBtn = findViewById(R.id.backButton);
		final ToggleButton editMode = findViewById(R.id.editButton);

		final RecyclerView recyclerView = findViewById(R.id.recyclerView);

		backBtn.setOnClickListener(new ActivityClickListener(this, 4));

		adapter = new SightsAdapter();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(this,
				DividerItemDecoration.VERTICAL));
		recyclerView.setAdapter(adapter);
		editMode.setOnCheckedChangeListener(new EditModeCheckedListener(this, 1));
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		// The adapter check covers location updates before onCreate has built it; isLocationMoved
		// keeps small fixes from redrawing every row.
		if (adapter != null && isLocationMoved(location)) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (refreshNeeded) {
			Utils.showToastDebug(getLocalClassName() + ".forceRefresh");
			// The flag is reset before reloading, so a flag set again later triggers another
			// refresh.
			refreshNeeded = false;
			refreshSights();
			adapter.notifyDataSetChanged();
		}
	}

	public final class SightsAdapter extends RecyclerView.Adapter<SightsAdapter.SightViewHolder> {

		/**
		 * setInEditMode only stores the flag; rows change only after the adapter is notified.
		 */
		public boolean editMode;
		/**
		 * -1 means no row shows its delete button, and a single int lets at most one row show it.
		 */
		public int selectedPosition = -1;

		@Override
		public int getItemViewType(int position) {
			// Returning the position as the view type gives each position its own type, so a
			// holder is only ever rebound at the position it was created for; position 3 only gets
			// type-3 holders.
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they do not follow a sight across reloads.
			return position;
		}

		@Override
		public int getItemCount() {
			return sights.size();
		}

		public void setInEditMode(boolean editMode) {
			this.editMode = editMode;
		}

		@Override
		public void onBindViewHolder(final SightViewHolder holder, int position) {
			final Sight sight = sights.get(position);

			// The checkbox shows only in edit mode, and the delete button only on the row at
			// selectedPosition.
			holder.deleteCheckBox.setVisibility(editMode ? View.VISIBLE
					: View.GONE);
			holder.deleteButton.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

			holder.nameView.setText(sight.getName());
			holder.typeView.setText(sight.getType());

			sight.setThumbForImageView(getContext(), holder.imageView);

			// This overrides the text set above: custom sights show an empty type.
			if (!sight.isCustomSight())
				holder.typeView.setText(sight.getType());
			else
				holder.typeView.setText("");
			// The drawable is cleared explicitly for unstamped sights so a rebound holder does not
			// keep a stale visited mark.
			if (!sight.isStamped())
				holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			else
				holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.visited_confirmed, 0);

			// Distance is computed in kilometres from the current location; without one the
			// "__.__" placeholder is shown.
			final String distanceString = Utils.isLocationAssigned() ?
					Utils.formatDistanceAwayString(GeoUtils.distanceKm(Utils.getCurrentLocation().getLatitude(),
							Utils.getCurrentLocation().getLongitude(),
							sight.getLocationLat(), sight.getLocationLon())) : "__.__";
			holder.distanceView.setText(distanceString);
		}

		@Override
		public CsLocManageActivity.SightsAdapter.SightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final View baseView = LayoutInflater.from(getContext()).inflate(
					R.layout.custom_loc_manage_list_item, parent, false);
			return new SightViewHolder(baseView);
		}

		public final class SightViewHolder extends RecyclerView.ViewHolder {
			public final TextView nameView, distanceView, typeView;
			public final ImageView imageView;
			public final CheckBox deleteCheckBox;
			public final Button deleteButton;

			public SightViewHolder(View view) {
				super(view);
				nameView = view.findViewById(R.id.attractionName);
				distanceView = view.findViewById(R.id.sightDistance);
				typeView = view.findViewById(R.id.sightType);
				imageView = view.findViewById(R.id.sightImage);
				ImageView mustSeeView = view.findViewById(R.id.mustSeeImage);
				deleteCheckBox = view.findViewById(R.id.deleteIcon);
				deleteButton = view.findViewById(R.id.deleteButton);
				// The must-see marker is always hidden in this list.
				mustSeeView.setVisibility(View.GONE);

				view.setOnClickListener(new HolderClickListener(this,
						0));

				deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Unchecking hides the button and, for the selected row, clears
						// selectedPosition, so a later rebind keeps it hidden.
						if (!isChecked) {
							deleteButton.setVisibility(View.GONE);
							if (SightsAdapter.this.selectedPosition == getAbsoluteAdapterPosition()) {
								SightsAdapter.this.selectedPosition = -1;
							}
						} else {
							// Checking records this row and redraws every row, so the row selected
							// before hides its delete button on rebind.
							SightsAdapter.this.selectedPosition = getAbsoluteAdapterPosition();
							SightsAdapter.this.notifyDataSetChanged();
						}
					}
				});

				// The delete button shares HolderClickListener with the row click, told apart by
				// code 1 instead of 0.
				deleteButton.setOnClickListener(new HolderClickListener(this,
						1));
			}
		}
	}

}
