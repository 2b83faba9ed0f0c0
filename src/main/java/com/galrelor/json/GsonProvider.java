/*
 * Keeps one shared Gson, built from the deserializers in the singleton's typeAdapters map, and
 * offers static helpers that parse and serialize through it. The Gson is built on first use and
 * then cached, so adapters added later apply only after buildGson runs again.
 */
package com.galrelor.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSyntaxException;

import logging.core.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GsonProvider {
    private static GsonProvider instance;

    private Gson gson;

    /**
     * Each type maps to the deserializer that buildGson registers for exactly that type.
     */
    public Map<Type, JsonDeserializer<?>> typeAdapters = new HashMap<Type, JsonDeserializer<?>>();

    public Gson getGson() {
        if (null == gson) {
            buildGson();
        }
        return gson;
    }

    // Builds the shared Gson with every registered type adapter
    public GsonProvider buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // Reads and writes through getInstance() rather than this, so calling it on any instance
        // rebuilds the singleton's Gson from the singleton's map.
        for (Type type : getInstance().typeAdapters.keySet()) {
            gsonBuilder.registerTypeAdapter(type, getInstance().typeAdapters.get(type));
        }

        getInstance().gson = gsonBuilder.create();

        return getInstance();
    }

    /**
     * On a JsonSyntaxException this logs the target class name and the raw JSON, then returns null;
     * other exceptions propagate.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            Gson gson = getInstance().getGson();
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException ex) {
            Logger.error("Failed to parse %1$s JSON: %2$s", clazz == null ? "null" : clazz.getName(), json);
        }

        return null;
    }

    public static String toJson(Object object) {
        Gson gson = getInstance().getGson();
        return gson.toJson(object);
    }

    /**
     * The first call creates the instance with an empty adapter map and no Gson.
     */
    public static GsonProvider getInstance() {
        if (null == instance) {
            instance = new GsonProvider();
        }
        return instance;
    }
}
