/*
 * Small string helpers for blank checks, joining, capitalizing and masking. Each one accepts null
 * input, where isBlank answers true and the others return an empty string.
 */
package com.weldaza.fma.util;

public class StringUtils {

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() <= 0;
	}
	
	public static String join(String[] strings, String delimiter) {
		if (strings == null) {
			return "";
		}
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < strings.length; i++) {
			joined.append(strings[i]);
			if (i < strings.length - 1) {
				joined.append(delimiter);
			}
		}
		return joined.toString();
	}

	public static String capitalize(String value) {
        // "hELLO" becomes "Hello"; input that is only whitespace returns "".
        return !isBlank(value) ?
                value.toUpperCase().charAt(0) + value.toLowerCase().substring(1) :
                "";
	}

    public static String maskEachPart(String input, String delimiter) {
        if (input == null) {
            return "";
        }
        // split takes a regular expression, so a delimiter like "." or "|" needs escaping, and
        // trailing empty parts are dropped.
        String[] parts = input.split(delimiter);
        StringBuffer strBuild = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            strBuild.append(maskMiddle(parts[i]));
            if (i < parts.length - 1) {
                strBuild.append(delimiter);
            }
        }
        return strBuild.toString();
    }

    public static String maskMiddle(String input) {
        if (input == null) {
            return "";
        }
        int length = input.length();
        // Keeps a quarter of the length at each end: "1234567890" has qtr 2 and gives "12...90",
        // while input under four characters leaves only "...".
        int qtr = length / 4;
        return input.substring(0, qtr) + "..." + input.substring(length - qtr);
    }
}
