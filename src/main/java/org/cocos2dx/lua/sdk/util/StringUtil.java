/*
 * Holds a single parser that turns key=value messages into a HashMap.
 */
package org.cocos2dx.lua.sdk.util;

import java.util.HashMap;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Splits a message such as a=1&b=2 into its key/value pairs; a null separator means '&'. Each
	 * pair is cut at its first '=', so a value may hold '=' itself; a pair without a key is skipped.
	 */
	public static HashMap<String, String> splitMsgToObject(String msg, String separator) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The separator is quoted, so characters such as '|' or '.' split literally rather than as
		// regex. A later pair with the same key overwrites the earlier one.
		String[] pairs = msg.split(Pattern.quote(separator == null ? "&" : separator));
		for (String pair : pairs) {
			int index = pair.indexOf('=');
			// An index of -1 (no '=') is skipped as well as 0 (empty key), so both "flag" and "=1"
			// produce nothing.
			if (index > 0) {
				map.put(pair.substring(0, index), pair.substring(index + 1));
			}
		}
		return map;
	}
}
