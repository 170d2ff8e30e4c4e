package listeners;

import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationBarView;
import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.guide.attractions.AttractionsActivity;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.more.MoreActivityGuide;
import com.calvaza.android.guide.upgrade.UpgradeActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;

/**
 * Opens the screen of the tapped tab. The tab of the current screen opens nothing: it is also
 * selected from code when the screen resumes.
 */
public final class NavigationItemSelectedListener implements NavigationBarView.OnItemSelectedListener {

	public final AppCompatActivityBase activity;

	public NavigationItemSelectedListener(AppCompatActivityBase activity) {
		this.activity = activity;
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		Class<?> target;
		int id = item.getItemId();
		if (id == R.id.mainMenuContainer) {
			target = MainActivity.class;
		} else if (id == R.id.cityMapContainer) {
			target = CityOsmMapActivity.class;
		} else if (id == R.id.upgradeContainer) {
			target = UpgradeActivity.class;
		} else if (id == R.id.sightContainer) {
			target = AttractionsActivity.class;
		} else if (id == R.id.moreContainer) {
			target = MoreActivityGuide.class;
		} else {
			// Returning false leaves an unknown item unselected.
			return false;
		}

		// Exact class match, so a subclass of the target counts as another screen.
		if (activity.getClass() == target) {
			// true keeps the tab selected without opening its screen again.
			return true;
		}

		// The main screen closes the ones above it; another tab's screen comes to the front if it is
		// open already.
		if (target == MainActivity.class) {
			Utils.openMainActivity(activity);
		} else {
			Intent intent = new Intent(activity, target);
			// Brings an open instance forward instead of stacking a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		}
		return true;
	}
}
