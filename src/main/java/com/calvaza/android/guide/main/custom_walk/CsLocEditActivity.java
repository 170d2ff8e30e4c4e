/*
 * Adds a new custom location or edits an existing one, optionally with a camera photo. The mode
 * comes from the static pendingAnnotation: when another screen sets it, the screen adds a location
 * at that annotation's coordinates; otherwise it loads the sight named by the "sightId" intent
 * extra. Saving checks the name, rejects duplicates through BackupData, saves or updates the
 * sight, attaches any photo, then sets static flags that tell other screens to refresh and a
 * PoiRequest for the city map. pendingAnnotation is cleared on back and after a successful save.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.backup2.BackupData;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.guide.main.helpers.CameraActivity;
import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.ImageUtils;
import com.calvaza.android.util.Utils;

import java.io.File;

public class CsLocEditActivity extends AppCompatActivityBase implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Set by the caller before this activity starts; when non-null it selects add mode and
	 * supplies the coordinates.
	 */
	public static CustomAnnotation pendingAnnotation;
	/**
	 * Stays 0 in add mode; in edit mode it is the intent extra, or -1 when the extra is missing.
	 */
	public int sightId;
	public TextView locationNameView, descriptionView;
	public ImageView photoView;
	public Sight editedSight;
	/**
	 * Holds the photo's relative path from the camera until save records it, then is reset to
	 * null.
	 */
	public String photoPath;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 18 matches the request code used for CameraActivity in onClick; resultCode is not
			// checked, and CameraActivity.imageUriProcess decides whether a photo was produced.
			case 18:
				if (CameraActivity.imageUriProcess(this)) {
					// The relative path is resolved to a full path through Utils.getImagePath for
					// the preview; if the scaled bitmap is null the preview is left unchanged.
					photoPath = File.separator + CameraActivity.resImageName;
					final String imagePath = Utils.getImagePath(photoPath);
					final Bitmap photo = ImageUtils.getBitmapFromFileScaled(imagePath, getActivity());
					if (photo != null) {
						photoView.setImageBitmap(photo);
					}
				}
				break;
			default:
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cleared after super so a stale annotation cannot switch a later opening into add mode;
		// the cancel button also goes through here.
		pendingAnnotation = null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancelButton) {
			onBackPressed();
		} else if (v.getId() == R.id.saveButton) {
			String locationName = locationNameView.getText().toString().trim();
			// Names are trimmed first, so an input of only spaces is rejected.
			if (locationName.isEmpty()) {
				Utils.showToast(this, "Please define location name");
				return;
			}
			// On a name match the dialog is shown and the screen stays open for another try.
			if (BackupData.getInstance(this).locationExists(locationName, sightId)) {
				Utils.showBasicOkDialog(null, getString(R.string.cs_location_duplicate_name), this);
				return;
			}
			// A new Sight is built on every save; in edit mode only the id is copied from
			// editedSight, and coordinates are set only in add mode.
			Sight location = new Sight();
			location.setCustomSight(true);
			location.setName(locationName);
			location.setSightDesc(descriptionView.getText().toString().trim());

			// If both are set, add mode wins; coordinates are narrowed from double to float.
			if (pendingAnnotation != null) {
				location.setLocationLat((float) pendingAnnotation.getLocation().getLatitude());
				location.setLocationLon((float) pendingAnnotation.getLocation().getLongitude());
				BackupData.getInstance(this).saveSight(location);
			} else if (editedSight != null) {
				location.setSightId(editedSight.getSightId());
				BackupData.getInstance(this).updateSight(location);
			} else {
				Utils.showToast(this, "Error(1) saving location");
				finish();
				return;
			}
			Utils.printMsg("location.getSightId()@" + location.getSightId());
			// A zero id after saving or updating is treated as a failed save.
			if (location.getSightId() != 0) {
				if (photoPath != null) {
					// The photo's size is taken from the file at CameraActivity.resImagePath.
					BackupData.getInstance(getActivity()).addPhoto(location, "", photoPath, null,
							new File(CameraActivity.resImagePath).length());
					photoPath = null;
				}
				pendingAnnotation = null;
				CityOsmMapActivity.PoiRequest.requestSightId = location.getSightId();
				// The map request carries the sight id with mode 1 for a new location and 2 for an
				// edited one.
				if (editedSight == null) {
					CityOsmMapActivity.PoiRequest.requestMode = 1;
				} else {
					CityOsmMapActivity.PoiRequest.requestMode = 2;
				}
				// These static flags are read by other screens; CsLocManageActivity reloads its
				// list in onResume when refreshNeeded is set.
				CsLocViewActivity.forceRefresh = true;
				CsLocManageActivity.refreshNeeded = true;
				WalkInfoViewBaseActivity.forceRefresh = true;
			} else {
				Utils.showToast(this, "Error(2) saving location");
			}
			// The screen closes after both a successful save and the "Error(2)" case.
			finish();
		} else if (v.getId() == R.id.cameraButton) {
			startActivityForResult(new Intent(getContext(), CameraActivity.class), 18);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_loc_edit_screen);

		// In edit mode a missing extra gives -1, and any id with no stored sight shows "not found"
		// and closes the screen.
		if (pendingAnnotation != null) {
			editedSight = null;
		} else {
			sightId = getIntent().getIntExtra("sightId", -1);
			editedSight = BackupData.getInstance(this).getSight(sightId);
			if (editedSight == null) {
				Utils.showToast(this, R.string.not_found);
				finish();
				return;
			}
		}

		findViewById(R.id.cancelButton).setOnClickListener(this);
		findViewById(R.id.saveButton).setOnClickListener(this);
		findViewById(R.id.cameraButton).setOnClickListener(this);

		locationNameView = findViewById(R.id.locationNameEditTextBox);
		descriptionView = findViewById(R.id.locationDescriptionEditTextBox);

		TextView headerView = findViewById(R.id.headerText);
		if (pendingAnnotation != null) {
			headerView.setText("Add Location");
			// A null annotation name becomes an empty field.
			locationNameView.setText(pendingAnnotation.mName == null ? "" : pendingAnnotation.mName);
		} else {
			headerView.setText("Edit Location");
			locationNameView.setText(editedSight.getName());
			descriptionView.setText(editedSight.getSightDesc());
		}

		photoView = findViewById(R.id.photoImageView);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false leaves every touch event unconsumed.
		return false;
	}

}
