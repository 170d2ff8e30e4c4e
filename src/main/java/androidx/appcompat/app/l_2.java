package androidx.appcompat.app;

/**
 * The app's holder of the full version's in-app product id, set by AppCompatActivityBase and read by
 * the purchase and restore callbacks.
 */
public final class l_2 {

	/**
	 * Null until assigned, so it must be set before any purchase or restore callback reads it.
	 */
	public static String e;
}
