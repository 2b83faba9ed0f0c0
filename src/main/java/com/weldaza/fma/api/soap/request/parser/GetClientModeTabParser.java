/*
 * Reads a FunctionDataXmlResult through the base ResponseParser's hooks, storing the tabs parsed
 * from its Results element on a new GetClientModeTabResponse.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.parser.response.MBOTabParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

public class GetClientModeTabParser extends ResponseParser<GetClientModeTabResponse> {
    /**
     * Shared across callers; the parser holds no state between parses.
     */
    private static GetClientModeTabParser INSTANCE = new GetClientModeTabParser();

    public static GetClientModeTabParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetClientModeTabResponse createResponse() {
        return new GetClientModeTabResponse();
    }

    @Override
    public String getRootTag() {
        // Several parsers read this same generic root tag; what sets them apart is how they read
        // Results.
        return "FunctionDataXmlResult";
    }

    @Override
    protected boolean handleElement(String tag, GetClientModeTabResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Results")) {
            // Each entry inside Results is read as a tab, in document order.
            response.setMboTabs(MBOTabParser.listParser().parseList(parser));
            return true;
        }
        // Other tags are left to the base parser.
        return false;
    }
}
