/*
 * Closes the given dialog when the view this listener is attached to is clicked.
 */
package com.calvaza.android.guide.main.tracks;

import android.app.Dialog;
import android.view.View;

public final class DismissOnClickListener implements View.OnClickListener
{
	public final Dialog dialog;

	public DismissOnClickListener(Dialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view)
	{
		dialog.dismiss();
	}
}
