/*
 * Reads a GetClientVisitsResult element into a GetVisitsResponse. ResponseParser handles the base
 * status fields, and the Visits container goes to the visit list parser.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.GetVisitsResponse;

import org.xmlpull.v1.XmlPullParser;

public class ClientVisitsParser extends ResponseParser<GetVisitsResponse> {
    private static ClientVisitsParser INSTANCE = new ClientVisitsParser();

    public static ClientVisitsParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetVisitsResponse createResponse() {
        return new GetVisitsResponse();
    }

    @Override
    public String getRootTag() {
        return "GetClientVisitsResult";
    }

    @Override
    protected boolean handleElement(String tag, GetVisitsResponse response, XmlPullParser parser) throws Exception {
        // Returning true tells the base loop that the Visits container was consumed to its end
        // tag; any other tag is skipped.
        if (tag.equals("Visits")) {
            response.setVisits(VisitParser.listParser().parseList(parser));
            return true;
        }
        return false;
    }
}
