/*
 * Keeps one shared Gson built from the deserializers in typeAdapters; getGson builds it lazily
 * once, so adapters added later take effect only after rebuildGson runs again.
 */
package com.weldaza.fma.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GsonProvider {

  private static GsonProvider instance;

  private Gson gson;
  public Map<Type, JsonDeserializer<?>> typeAdapters = new HashMap<Type, JsonDeserializer<?>>();
 
  public Gson getGson() {
    if (gson == null) {
      rebuildGson();
    }
    return gson;
  }

  /**
   * Reads the adapters from the singleton and stores the Gson on it, not on this object, so a call
   * through any instance refreshes the shared copy.
   */
  public GsonProvider rebuildGson() {
    GsonBuilder builder = new GsonBuilder();
    
    Set<Type> keys =  GsonProvider.getInstance().typeAdapters.keySet();
    for (Type key : keys) {
      JsonDeserializer<?> adapter =  GsonProvider.getInstance().typeAdapters.get(key);
      builder.registerTypeAdapter(key, adapter);
    }
    GsonProvider.getInstance().gson = builder.create();
    return GsonProvider.getInstance();
  }

  public static String toJson(Object instance) {
	  return getInstance().getGson().toJson( instance );
  }
  
  public static GsonProvider getInstance() {
    if (instance == null) {
      instance = new GsonProvider();
    }
    return instance;
  }  
}
