/*
 * Builds a GetLocationsResponse from a GetLocationsResult document by handing the Locations
 * element to LocationParser's list parser and storing the parsed list on the response.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.parser.response.LocationParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

public class GetLocationsParser extends ResponseParser<GetLocationsResponse> {
    /**
     * One shared instance, handed out by instance(); the class keeps no fields.
     */
    private static GetLocationsParser INSTANCE = new GetLocationsParser();

    public static GetLocationsParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetLocationsResponse createResponse() {
        return new GetLocationsResponse();
    }

    @Override
    public String getRootTag() {
        return "GetLocationsResult";
    }

    @Override
    protected boolean handleElement(String tag, GetLocationsResponse response, XmlPullParser parser) throws Exception {
        // Only Locations is read here; any other tag makes the method return false.
        if (tag.equals("Locations")) {
            response.setLocations(LocationParser.listParser().parseList(parser));
            return true;
        }
        return false;
    }
}
