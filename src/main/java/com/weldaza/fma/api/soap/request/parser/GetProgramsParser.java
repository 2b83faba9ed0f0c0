/*
 * Builds a GetProgramsResponse from a GetProgramsResult document, reading the Programs element
 * into a list with ProgramParser's list parser.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.parser.response.ProgramParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

public class GetProgramsParser extends ResponseParser<GetProgramsResponse> {
    /**
     * One shared instance, handed out by instance(); the class keeps no fields.
     */
    private static GetProgramsParser INSTANCE = new GetProgramsParser();

    public static GetProgramsParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetProgramsResponse createResponse() {
        return new GetProgramsResponse();
    }

    @Override
    public String getRootTag() {
        return "GetProgramsResult";
    }

    @Override
    protected boolean handleElement(String tag, GetProgramsResponse response, XmlPullParser parser) throws Exception {
        // Programs is the only tag handled; every other tag returns false.
        if (tag.equals("Programs")) {
            response.setPrograms(ProgramParser.listParser().parseList(parser));
            return true;
        }
        return false;
    }
}
