/*
 * Reads a FunctionDataXmlResult into a GetWaitlistEntriesResponse, filling the entries from the
 * Results rows.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.GetWaitlistEntriesResponse;

import org.xmlpull.v1.XmlPullParser;

public class WaitlistEntriesParser extends ResponseParser<GetWaitlistEntriesResponse> {
    private static WaitlistEntriesParser INSTANCE = new WaitlistEntriesParser();

    public static WaitlistEntriesParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetWaitlistEntriesResponse createResponse() {
        return new GetWaitlistEntriesResponse();
    }

    @Override
    public String getRootTag() {
        // Other parsers here share this root tag, so the caller picks which one applies.
        return "FunctionDataXmlResult";
    }

    @Override
    protected boolean handleElement(String tag, GetWaitlistEntriesResponse response, XmlPullParser parser) throws Exception {
        // Only Results is handled here. The base class has already taken Status, ErrorCode and the
        // other shared fields, and everything else is skipped.
        if (tag.equals("Results")) {
            response.setWaitlistEntries(WaitlistEntryParser.listParser().parseList(parser));
            return true;
        }
        return false;
    }
}
