/*
 * Loads settings.properties from the classpath once, when the class is first used. All typed
 * lookups go through getSetting, where a missing key reads as an empty string. The typed getters
 * turn an empty value into their default.
 */
package com.weldaza.fma.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public final class SettingsReader {

	private static SettingsReader INSTANCE = new SettingsReader();

	private Properties properties;
	
	private SettingsReader() {
		try {
			URL configURL = this.getClass().getClassLoader().getResource("settings.properties");
			this.properties = new Properties();
			try (InputStream in = configURL.openStream()) {
				properties.load(in);
			}
		} catch (IOException e) {
			// A read failure becomes a RuntimeException during class initialization, so any later
			// use of the class fails as well.
			throw new RuntimeException("Cannot read from file: settings.properties", e);
		}
	}

	public static String getSetting(String key) {
		return INSTANCE.properties.getProperty(key, "");
	}
	
	public static String getSettingOrDefault(String key, String defaultValue) {
		String result = SettingsReader.getSetting(key);
		return result == null || result.isEmpty() ? defaultValue : result;
	}
	
	public static Integer getIntegerSetting(String key, Integer defaultValue) {
		String value = getSetting(key);
		
		if(value != null && !"".equals(value)) {
			// A non-numeric value throws NumberFormatException instead of falling back to the
			// default.
			return Integer.valueOf(value);
		}
		
		return defaultValue;
	}
	
	public static float getFloatSetting(String key, float defaultValue) {
		String result = getSetting(key);
        return result != null && !"".equals(result) ? Float.valueOf(result) : defaultValue;
    }

    public static Boolean getBooleanSetting(String key) {
        return getBooleanSettingOrDefault(key, false);
    }

    public static Boolean getBooleanSettingOrDefault(String key, Boolean defaultValue) {
        String value = getSetting(key);
        // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" read as
        // false, not as the default.
        return value != null && !value.isEmpty() ?
                Boolean.valueOf(value) : defaultValue;
	}
}
