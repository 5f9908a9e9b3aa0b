package ch.tormelia.util;

import java.util.Vector;

public class StringUtil {

	/** the comma-separated items of s, trimmed */
	public static Vector<String> toVector(String s) {
		Vector<String> items = new Vector<String>();
		for (String item : s.split(",")) {
			items.add(item.trim());
		}
		return items;
	}
}
