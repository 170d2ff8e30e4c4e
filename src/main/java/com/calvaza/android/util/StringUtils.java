package com.calvaza.android.util;

/**
 * String helpers.
 */
public class StringUtils
{
	/**
	 * @return true for null or ""
	 */
	public static boolean isEmpty(String text)
	{
		// Text of only whitespace does not count as empty.
		return text == null || text.length() == 0;
	}
}
