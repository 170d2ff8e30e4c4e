package comparators;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.util.GeoUtils;
import com.zentatec.ngx.SKCoordinate;

import java.util.Comparator;

/**
 * Raw comparator shared by the sight lists: id 1 orders sights, ids 2-7 annotations (the even id
 * for personal places, the odd one for sights). 1, 4 and 5 sort by distance from the current
 * location, 2 and 3 by name, 6 and 7 by category.
 */
public class BaseComparator implements Comparator {

	public final int id;

	public BaseComparator(int id) {
		this.id = id;
	}

	@Override
	public int compare(Object a, Object b) {
		switch (id) {
			case 2:
			case 3:
				// Ids 2 and 3 cast to CustomAnnotation, so they must never be given Sight items.
				return ((CustomAnnotation) a).mName.compareToIgnoreCase(((CustomAnnotation) b).mName);
			case 6:
			case 7:
				return category(a).compareToIgnoreCase(category(b));
			default:
				// Ids 1, 4 and 5, and any unknown id, sort nearest first.
				return Double.compare(distanceKm(a), distanceKm(b));
		}
	}

	private static String category(Object annotation) {
		String category = ((CustomAnnotation) annotation).mCategory;
		// A missing category sorts like an empty one, before all others.
		return category == null ? "" : category;
	}

	/**
	 * Reads the current location on every call, so a sort made while moving may see it change.
	 */
	private static double distanceKm(Object item) {
		SKCoordinate location;
		if (item instanceof Sight) {
			location = new SKCoordinate(((Sight) item).getLocationLat(), ((Sight) item).getLocationLon());
		} else {
			location = ((CustomAnnotation) item).getLocation();
		}
		return GeoUtils.distanceKm(location, GeoUtils.getCurrentSKCoordinate());
	}
}
