/*
 * Reads a FunctionDataXmlResult into a GetServicesResponse, taking the services from the row list
 * under Results.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.GetServicesResponse;

import org.xmlpull.v1.XmlPullParser;

public class FunctionDataServicesParser extends ResponseParser<GetServicesResponse> {
    private static FunctionDataServicesParser INSTANCE = new FunctionDataServicesParser();

    public static FunctionDataServicesParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetServicesResponse createResponse() {
        return new GetServicesResponse();
    }

    @Override
    public String getRootTag() {
        // Other parsers in this package use the same root tag, so the caller's choice of parser,
        // not the XML, decides how Results is read.
        return "FunctionDataXmlResult";
    }

    @Override
    protected boolean handleElement(String tag, GetServicesResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Results")) {
            response.setServices(ServiceListParser.listParser3().parseList(parser));
            return true;
        }
        return false;
    }
}
