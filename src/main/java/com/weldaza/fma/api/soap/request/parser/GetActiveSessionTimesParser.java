/*
 * Reads a GetActiveSessionTimesResult through the base ResponseParser's hooks, storing the list
 * parsed from its Times element on a new response.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.parser.response.TimeParser;

import org.xmlpull.v1.XmlPullParser;

public class GetActiveSessionTimesParser extends ResponseParser<GetActiveSessionTimesResponse> {
    /**
     * One instance shared across callers; no fields hold parse state.
     */
    private static GetActiveSessionTimesParser INSTANCE = new GetActiveSessionTimesParser();

    public static GetActiveSessionTimesParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetActiveSessionTimesResponse createResponse() {
        return new GetActiveSessionTimesResponse();
    }

    @Override
    public String getRootTag() {
        return "GetActiveSessionTimesResult";
    }

    @Override
    protected boolean handleElement(String tag, GetActiveSessionTimesResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Times")) {
            // TimeParser's list parser reads every entry inside Times, and the whole list replaces
            // the response's times.
            response.setTimes(TimeParser.listParser().parseList(parser));
            return true;
        }
        // Any other tag is not handled here.
        return false;
    }
}
