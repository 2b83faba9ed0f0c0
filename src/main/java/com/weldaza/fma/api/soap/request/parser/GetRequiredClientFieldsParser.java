/*
 * Builds a GetRequiredClientFieldsResponse from a GetRequiredClientFieldsResult document. Each
 * child of RequiredClientFields is read as a plain string by StringParser's list parser.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.parser.response.StringParser;

import org.xmlpull.v1.XmlPullParser;

public class GetRequiredClientFieldsParser extends ResponseParser<GetRequiredClientFieldsResponse> {
    /**
     * One shared instance, handed out by instance(); the class keeps no fields.
     */
    private static GetRequiredClientFieldsParser INSTANCE = new GetRequiredClientFieldsParser();

    public static GetRequiredClientFieldsParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetRequiredClientFieldsResponse createResponse() {
        return new GetRequiredClientFieldsResponse();
    }

    @Override
    public String getRootTag() {
        return "GetRequiredClientFieldsResult";
    }

    @Override
    protected boolean handleElement(String tag, GetRequiredClientFieldsResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("RequiredClientFields")) {
            // The whole list is stored as parsed, in document order, with no filtering of empty or
            // repeated names.
            response.setRequiredClientFields(StringParser.listParser().parseList(parser));
            return true;
        }
        return false;
    }
}
