package com.calvaza.android.ui;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;

/**
 * The list divider of RecyclerView, set in from the start by inset pixels.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

	/**
	 * @param orientation 1 vertical, 0 horizontal
	 */
	public DividerItemDecoration(Context context, int orientation, int inset) {
		super(context, orientation);

		// An inset of 0 or less keeps the plain divider. A positive one indents only the start
		// edge.
		if (inset > 0) {
			setDrawable(new InsetDrawable(getDrawable(), inset, 0, 0, 0));
		}
	}
}
