package com.weldaza.fma.session.rest.json.parsers;

import org.json.JSONObject;

/**
 * Turns one JSON object of a REST response into a model.
 */
public interface JsonObjectConverter<T> {
    T parse(JSONObject json);
}
