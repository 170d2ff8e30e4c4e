package citymap;

import android.view.View;
import android.widget.ImageView;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.guide.city.CityOsmMapActivity;
import com.calvaza.android.guide.city.SearchListAdapter;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;

import java.util.ArrayList;

/**
 * Shows a tapped search result on the map as the selected marker with its popup. The search box
 * closes.
 */
public final class PoiItemClickListener implements SearchListAdapter.SearchItemClickListener {

	public final CityOsmMapActivity activity;
	public final ArrayList<CustomAnnotation> annotations;

	/**
	 * Mode 0 is the only one: the map's search list.
	 */
	public PoiItemClickListener(CityOsmMapActivity activity, ArrayList<CustomAnnotation> annotations, int mode) {
		this.activity = activity;
		this.annotations = annotations;
	}

	@Override
	public void onItemClicked(int selectedPosition) {
		activity.findViewById(R.id.searchBoxContainer).setVisibility(View.GONE);
		Utils.hideSoftKeyboardIfFocused(activity.searchView);

		// selectedPosition indexes this list, so it must be the same list, in the same order, that
		// the search adapter shows.
		CustomAnnotation annot = annotations.get(selectedPosition);
		// Category places keep this icon when the marker is enlarged; sights and personal
		// places get their pin drawn anew.
		ImageView annotationView = MapUtils.createImageViewForAnnotSmall(activity);
		annotationView.setImageDrawable(Utils.getDrawable(activity, SearchListAdapter.getImageMapItem(annot.mType)));
		annot.setImageView(annotationView);

		// The previous selection is shrunk before this one is recorded and enlarged, so only one
		// marker is shown double size.
		activity.makeMarkerNormal();
		activity.searchAnnot = annot;
		activity.searchAnnotShown = true;
		activity.makeMarkerDouble(annot);
		activity.showSightPopup(annot);
	}
}
