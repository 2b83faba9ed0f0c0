/*
 * Reads a GetClientScheduleResult through the base ResponseParser's hooks into a
 * GetVisitsResponse, since the schedule comes back as the visits listed under Visits.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.parser.response.VisitParser;

import org.xmlpull.v1.XmlPullParser;

public class GetClientScheduleParser extends ResponseParser<GetVisitsResponse> {
    /**
     * Shared by every caller, with no per-parse state.
     */
    private static GetClientScheduleParser INSTANCE = new GetClientScheduleParser();

    public static GetClientScheduleParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetVisitsResponse createResponse() {
        return new GetVisitsResponse();
    }

    @Override
    public String getRootTag() {
        return "GetClientScheduleResult";
    }

    @Override
    protected boolean handleElement(String tag, GetVisitsResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Visits")) {
            // Every visit inside Visits is kept, in document order, with no filtering.
            response.setVisits(VisitParser.listParser().parseList(parser));
            return true;
        }
        // Any other tag is left to the base parser.
        return false;
    }
}
