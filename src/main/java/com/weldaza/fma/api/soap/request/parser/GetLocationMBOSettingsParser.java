/*
 * Reads a location settings reply whose root is FunctionDataXmlResult into a
 * GetLocationMBOSettingsResponse. It hands the Results element to LocationMBOSettingsParser's list
 * parser. PromoCodeParser expects the same root and child tags, so the parser chosen for a reply
 * decides how its rows are read.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.parser.response.LocationMBOSettingsParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * Keeps the first row.
 */
public class GetLocationMBOSettingsParser extends ResponseParser<GetLocationMBOSettingsResponse> {
    /**
     * One parser shared through instance(); this class adds no fields of its own.
     */
    private static GetLocationMBOSettingsParser INSTANCE = new GetLocationMBOSettingsParser();

    public static GetLocationMBOSettingsParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetLocationMBOSettingsResponse createResponse() {
        return new GetLocationMBOSettingsResponse();
    }

    @Override
    public String getRootTag() {
        return "FunctionDataXmlResult";
    }

    @Override
    protected boolean handleElement(String tag, GetLocationMBOSettingsResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Results")) {
            List<LocationMBOSettings> rows = LocationMBOSettingsParser.listParser().parseList(parser);
            // An empty Results gives null settings. With three rows, only the first is kept and
            // the other two are dropped.
            response.setLocationSettings(rows.isEmpty() ? null : rows.get(0));
            return true;
        }
        return false;
    }
}
