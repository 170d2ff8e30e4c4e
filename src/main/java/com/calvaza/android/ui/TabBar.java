package com.calvaza.android.ui;

import android.app.Activity;
import android.view.View;

/**
 * The footer that holds the bottom navigation and the banner frame.
 */
public class TabBar {

	public final View footer;

	public TabBar(Activity activity, View footer) {
		this.footer = footer;
	}

	/**
	 * Searches only the footer's own view tree, not the rest of the activity.
	 */
	public <T extends View> T findViewById(int id) {
		return footer.findViewById(id);
	}
}
