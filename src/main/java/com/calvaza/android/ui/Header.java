package com.calvaza.android.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calvaza.android.u33.R;

/**
 * The header bar (headerLayout, with its headerTitle) inside a screen's header container. A screen
 * that never shows one need not have it.
 */
public class Header {

	public final View headerLayout;
	public final TextView titleView;

	public Header(Activity activity, View container) {
		headerLayout = container.findViewById(R.id.headerLayout);
		titleView = container.findViewById(R.id.headerTitle);
	}

	public void setVisibility(int visibility) {
		// The container may lack the layout, in which case visibility changes are ignored.
		// setTitle has no such check and needs headerTitle.
		if (headerLayout != null) {
			headerLayout.setVisibility(visibility);
		}
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}
