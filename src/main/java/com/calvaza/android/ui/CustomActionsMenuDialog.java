package com.calvaza.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.u33.R;

/**
 * The options menu of a walk or a sight; the screen wires the rows of the layout it passes.
 */
public class CustomActionsMenuDialog extends Dialog {

	/**
	 * A custom tour has no text size row and, having no description, no listen row; a discovery walk has no edit row.
	 */
	public CustomActionsMenuDialog(Activity activity, Tour tour, int layoutResID) {
		super(activity, R.style.CustomDialogTheme);
		// The layout must contain every row hidden below, or findViewById returns null and
		// setVisibility throws.
		setContentView(layoutResID);

		// The two checks are independent, so a tour that is both custom and discovery loses all
		// three rows.
		if (tour.isCustomTour()) {
			findViewById(R.id.increaseTextContainer).setVisibility(View.GONE);
			findViewById(R.id.listenButt).setVisibility(View.GONE);
		}
		if (tour.isDiscovery()) {
			findViewById(R.id.editButtContainer).setVisibility(View.GONE);
		}
	}

	/**
	 * For a sight, every row of the layout stays visible.
	 */
	public CustomActionsMenuDialog(Activity activity, Sight sight, int layoutResID) {
		super(activity, R.style.CustomDialogTheme);
		setContentView(layoutResID);
	}

	/**
	 * The text size row offers the size the description is not in.
	 */
	public void showDescriptionTextIcon(boolean isTextSizeLarge) {
		// The layout must have both ids; neither is checked for null.
		ImageView icon = findViewById(R.id.increaseTextIcon);
		TextView label = findViewById(R.id.increaseTextLabel);
		icon.setImageResource(isTextSizeLarge ? R.drawable.text_size_decrease : R.drawable.text_size_increase);
		label.setText(isTextSizeLarge ? R.string.text_size_decrease : R.string.text_size_increase);
	}
}
