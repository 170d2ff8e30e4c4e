package citymap;

import androidx.appcompat.widget.SearchView;

import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.util.Utils;

/**
 * Searches the map's sights and places on every text change; an empty text clears the results.
 * Submit only hides the keyboard.
 */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {

	public final CityOsmMapActivity activity;

	public SearchQueryListener(CityOsmMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Utils.hideSoftKeyboardIfFocused(activity.searchView);
		// Returning true marks the submit as handled, so SearchView takes no default action.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (newText.length() > 0) {
			activity.searchPois(newText);
		} else {
			// A null adapter empties the results list.
			activity.recyclerView.setAdapter(null);
		}
		return true;
	}
}
