package citymap;

import comparators.BaseComparator;

/**
 * Orders map annotations by their distance from the current location, nearest first.
 */
public final class DistanceComparator extends BaseComparator {

	public DistanceComparator() {
		super(4);
	}
}
