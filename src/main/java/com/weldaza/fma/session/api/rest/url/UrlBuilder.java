package com.weldaza.fma.session.api.rest.url;

import android.net.Uri;

/**
 * The REST backend's paths, relative to the environment's restUrl.
 */
public class UrlBuilder {

    /** The version check of this app build for an owner. */
    public static String buildCheckUserPath(String ownerId, String version, int versionCode) {
        return "/owners/" + Uri.encode(ownerId) + "/version?name=" + Uri.encode(version) + "&code=" + versionCode;
    }

    /** The owner's studios, a JSON array. */
    public static String buildInitPath(String ownerId) {
        return "/owners/" + Uri.encode(ownerId) + "/gyms";
    }

    public static String buildGymPath(String gymId) {
        return "/gyms/" + Uri.encode(gymId);
    }

    /** One page (from 0) of the messages sent to a device, newest first. */
    public static String buildMessagesPath(String gymId, String deviceId, int page) {
        return "/gyms/" + Uri.encode(gymId) + "/devices/" + Uri.encode(deviceId) + "/messages?page=" + page;
    }

    /** The promos changed after a time (epoch millis; 0 for all). */
    public static String buildPromosPath(String gymId, long modifiedSince) {
        return "/gyms/" + Uri.encode(gymId) + "/promos?since=" + modifiedSince;
    }

    /** Registers a member's device for push messages (gym_id, clientidmbo, device_id). */
    public static String buildClientPath() {
        return "/push/register";
    }

    /** Unregisters a device (gym_id, device_id). */
    public static String buildDevicePath() {
        return "/push/unregister";
    }
}
