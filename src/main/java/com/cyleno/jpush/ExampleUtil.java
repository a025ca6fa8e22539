/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package com.cyleno.jpush;

public class ExampleUtil {

	/** null 或只有空白时为 true */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
