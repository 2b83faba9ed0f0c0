/*
 * Converts loosely typed JSON values into lists and booleans, and checks that a server response is
 * an object or an array. Parsing goes through a JsonObjectConverter, and any item it returns as
 * null is left out.
 */
package com.weldaza.fma.util;

import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.session.rest.json.parsers.JsonObjectConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    private static final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

    public static <T> List<T> parseObjectList(Object value, JsonObjectConverter<T> converter) {
        List<T> result;
        // An array gives one entry per element, and a lone object gives a list of at most one.
        // Anything else, including null, gives an empty list.
        if (value instanceof JSONArray) {
            result = parseArrayList((JSONArray)value, converter);
        } else {
            result = new ArrayList<>();
            if (value instanceof JSONObject) {
                T item = converter.parse((JSONObject)value);
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static <T> List<T> parseArrayList(JSONArray jsArray, JsonObjectConverter<T> converter) {
        List<T> list = new ArrayList<>();

        if (jsArray != null) {
            int count = jsArray.length();
            for (int i = 0; i < count; i++) {
                // Elements that are not objects, such as numbers, strings or nested arrays, are
                // skipped, so the list can be shorter than the array.
                JSONObject jsObj = jsArray.optJSONObject(i);
                if (jsObj != null) {
                    T item = converter.parse(jsObj);
                    if (item != null) {
                        list.add(item);
                    }
                }
            }
        }

        return list;
    }

    public static boolean getBooleanField(JSONObject json, String name) {
        return getBooleanField(json, name, false);
    }

    public static boolean getBooleanField(JSONObject json, String name, boolean defaultValue) {
        Object rawValue = json.opt(name);
        return toBoolean(rawValue, defaultValue);
    }

    /**
     * False cases are tested first. Numbers are truncated by intValue, so 0.5 is false and 1.9 is
     * true. Strings match only "true", "false", "1" and "0", ignoring case for the words, so 2,
     * "yes" or " true" return defaultValue.
     */
    public static boolean toBoolean(Object value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        } else if (value.equals(Boolean.FALSE)
                || (value instanceof String && ("false".equalsIgnoreCase((String)value) || "0".equals(value)))
                || (value instanceof Number && (((Number)value).intValue() == 0))) {
            return false;
        } else if (value.equals(Boolean.TRUE)
                || (value instanceof String && ("true".equalsIgnoreCase((String)value) || "1".equals(value)))
                || (value instanceof Number && (((Number)value).intValue() == 1))) {
            return true;
        } else {
            return defaultValue;
        }
    }

    /**
     * Objects and arrays pass. A response that is neither, including null, throws
     * UserMessageException.
     */
    public static void validateServerResponse(Object response) throws UserMessageException {
        if (!(response instanceof JSONObject) && !(response instanceof JSONArray)) {
            throw new UserMessageException(null, "FMA.UnexpectedServerResponse", "Unexpected server response");
        }
    }
}
