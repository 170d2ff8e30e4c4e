/*
 * Handles the Allow button of the location permission dialog by closing the dialog and asking for
 * the permission again. QuitPermissionClickListener handles the other choice and closes the screen
 * instead.
 */
package listeners;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.util.Utils;

/**
 * "Allow" of the location permission dialog: asks for the permission again.
 */
public final class AllowPermissionClickListener implements View.OnClickListener {

	public final AppCompatActivityLocationBase activity;
	public final Dialog dialog;

	public AllowPermissionClickListener(AppCompatActivityLocationBase activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Utils.dismissDialog(dialog);
		activity.askGpsPermissionWnd();
	}
}
