package handlers;

import com.calvaza.android.entity.Sight;

import java.util.function.Function;

/**
 * Sort key of a sight for Comparator.comparing: key 1 is the category, every other key (0, 2, 3,
 * 4) the name, both compared without case.
 */
public final class SightSortKeyFunction implements Function<Sight, String> {

    public final int key;

    public SightSortKeyFunction(int key) {
        this.key = key;
    }

    @Override
    public String apply(Sight sight) {
        String value = key == 1 ? sight.getType() : sight.getName();
        // Null sorts as an empty key, first, and lower case makes the order ignore case.
        return value == null ? "" : value.toLowerCase();
    }
}
