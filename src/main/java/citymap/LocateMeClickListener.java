package citymap;

import android.app.Dialog;
import android.view.View;

import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;

/**
 * "Locate me" of the add-location dialog: drops the new-location pin at the current position, so
 * it can be saved from its popup. Nothing is added without a fix inside the city.
 */
public final class LocateMeClickListener implements View.OnClickListener {

	public final CityOsmMapActivity activity;
	public final Dialog dialog;

	public LocateMeClickListener(CityOsmMapActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes first, whether or not a position turns out to be available.
		Utils.dismissDialog(dialog);
		// The pin is placed only when this returns true, so a current coordinate can be read next.
		if (activity.enableMyLocationIfPossible()) {
			activity.addDummyAnnotation(GeoUtils.getCurrentSKCoordinate());
		}
	}
}
