/*
 * Reads a GetServicesResult element into a GetServicesResponse, parsing the Services container
 * with ServiceParser2's list parser.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.GetServicesResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetServicesParser extends ResponseParser<GetServicesResponse> {
    private static GetServicesParser INSTANCE = new GetServicesParser();

    public static GetServicesParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetServicesResponse createResponse() {
        return new GetServicesResponse();
    }

    @Override
    public String getRootTag() {
        return "GetServicesResult";
    }

    @Override
    protected boolean handleElement(String tag, GetServicesResponse response, XmlPullParser parser) throws Exception {
        // Returning false for any other tag makes the base parse skip it, so unknown children
        // never stop the read. If Services is absent, the setter is never called.
        if (tag.equals("Services")) {
            response.setServices(ServiceParser2.listParser().parseList(parser));
            return true;
        }
        return false;
    }
}
