/*
 * Reads a GetResourcesResult element into a GetResourcesResponse, filling its resources from the
 * Resources container through the resource list parser.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.GetResourcesResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetResourcesParser extends ResponseParser<GetResourcesResponse> {
    private static GetResourcesParser INSTANCE = new GetResourcesParser();

    public static GetResourcesParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetResourcesResponse createResponse() {
        return new GetResourcesResponse();
    }

    @Override
    public String getRootTag() {
        return "GetResourcesResult";
    }

    @Override
    protected boolean handleElement(String tag, GetResourcesResponse response, XmlPullParser parser) throws Exception {
        // Each child of Resources is handed to the resource parser whatever its name. An empty
        // container gives an empty list, not null.
        if (tag.equals("Resources")) {
            response.setResources(ResourceParser.listParser().parseList(parser));
            return true;
        }
        return false;
    }
}
