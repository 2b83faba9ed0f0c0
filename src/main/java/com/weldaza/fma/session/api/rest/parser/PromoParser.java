/*
 * Reads a promo list from the "promos" member of a response object, handing it to
 * JsonUtils.parseObjectList with this parser mapping each entry onto Promo through GsonProvider.
 */
package com.weldaza.fma.session.api.rest.parser;

import com.galrelor.json.GsonProvider;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.session.rest.json.parsers.JsonObjectConverter;
import com.weldaza.fma.util.JsonUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * The gym's promos: {"promos": [...]}, each mapped onto Promo's fields.
 */
public class PromoParser implements JsonObjectConverter<Promo> {

    private static final PromoParser instance = new PromoParser();

    public static PromoParser getInstance() {
        return instance;
    }

    public List<Promo> parsePromos(JSONObject json) {
        // opt yields null, not an exception, when "promos" is absent, and the value is passed on
        // untyped.
        return JsonUtils.parseObjectList(json.opt("promos"), this);
    }

    @Override
    public Promo parse(JSONObject json) {
        return GsonProvider.fromJson(json.toString(), Promo.class);
    }
}
