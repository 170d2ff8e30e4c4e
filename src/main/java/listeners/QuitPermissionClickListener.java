package listeners;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.util.Utils;

/**
 * "Quit" of the location permission dialog: closes the screen that needs the location.
 */
public final class QuitPermissionClickListener implements View.OnClickListener {

	public final AppCompatActivityLocationBase activity;
	public final Dialog dialog;

	public QuitPermissionClickListener(AppCompatActivityLocationBase activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismissed before finishing, so the dialog does not outlive the screen's window.
		Utils.dismissDialog(dialog);
		activity.finish();
	}
}
