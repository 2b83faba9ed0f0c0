/*
 * Reads a FunctionDataXmlResult into a GetSessionTypesResponse. Results is read as a list of
 * session type rows, and every other child beyond the base fields is skipped.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.GetSessionTypesResponse;

import org.xmlpull.v1.XmlPullParser;

public class FunctionDataSessionTypesParser extends ResponseParser<GetSessionTypesResponse> {
    private static FunctionDataSessionTypesParser INSTANCE = new FunctionDataSessionTypesParser();

    public static FunctionDataSessionTypesParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetSessionTypesResponse createResponse() {
        return new GetSessionTypesResponse();
    }

    @Override
    public String getRootTag() {
        return "FunctionDataXmlResult";
    }

    @Override
    protected boolean handleElement(String tag, GetSessionTypesResponse response, XmlPullParser parser) throws Exception {
        // A fresh ListParser is built for each Results element, so a second Results would replace
        // the first list.
        if (tag.equals("Results")) {
            response.setSessionTypes(SessionTypeRowParser.listParser2().parseList(parser));
            return true;
        }
        return false;
    }
}
