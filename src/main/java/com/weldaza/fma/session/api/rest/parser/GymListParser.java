/*
 * Maps the owner's gym list onto Gym models: parse(JSONArray) gives the array to
 * JsonUtils.parseArrayList with this parser as the converter, and parse(JSONObject) maps each
 * object through GsonProvider.
 */
package com.weldaza.fma.session.api.rest.parser;

import com.galrelor.json.GsonProvider;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.session.rest.json.parsers.JsonObjectConverter;
import com.weldaza.fma.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The owner's gym list: a JSON array of gyms, each mapped onto Gym's fields.
 */
public class GymListParser implements JsonObjectConverter<Gym> {

    private static final GymListParser instance = new GymListParser();

    public static GymListParser getInstance() {
        return instance;
    }

    public List<Gym> parse(JSONArray json) {
        return JsonUtils.parseArrayList(json, this);
    }

    @Override
    public Gym parse(JSONObject json) {
        // The mapped Gym is returned as GsonProvider gives it, with no null check here.
        return GsonProvider.fromJson(json.toString(), Gym.class);
    }
}
