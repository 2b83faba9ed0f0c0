package com.weldaza.fma.util;

import android.os.Build;

import com.weldaza.fma.Application;

import java.util.Locale;

public class DeviceInfo {
    public static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Returns a human-readable version of the device manufacturer and model,
     * with minimal redundant information.
     */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. "Acme" with model "Acme X1" gives "Acme X1", but
        // model "X1" gives "Acme X1" too.
        if (model.startsWith(manufacturer)) {
            // Do not prefix the model name with the same manufacturer as is at
            // the start of the model name.
            return StringUtils.capitalize(model);
        }

        return StringUtils.capitalize(manufacturer) + " " + model;
    }

    /**
     * Built on the first call and never refreshed, so later locale or app changes are not
     * reflected.
     */
    public static String cachedUserAgent;

    public static String getUserAgent() {
        if (cachedUserAgent == null) {
            // Uses the third dot-separated segment of the package name, which must exist.
            // Locale.US keeps the build number in ASCII digits, e.g. "2.1 Build 45".
            cachedUserAgent = String.format(
                "%s/%s (Linux; Android %s; %s; %s) Mobile Engage",
                Application.packageName.split("\\.")[2],
                String.format(Locale.US, "%1$s Build %2$d", Application.versionName, Application.versionCode),
                Build.VERSION.RELEASE,
                Application.localeTag,
                getDeviceModelName());
        }
        return cachedUserAgent;
    }

}
