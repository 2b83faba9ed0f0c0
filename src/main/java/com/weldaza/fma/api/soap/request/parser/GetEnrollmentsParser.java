/*
 * Reads a GetEnrollmentsResult through the base ResponseParser's hooks, storing the entries of its
 * Enrollments element on a new response.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.parser.response.ClassScheduleParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

public class GetEnrollmentsParser extends ResponseParser<GetEnrollmentsResponse> {
    /**
     * One shared instance, holding no state between parses.
     */
    private static GetEnrollmentsParser INSTANCE = new GetEnrollmentsParser();

    public static GetEnrollmentsParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetEnrollmentsResponse createResponse() {
        return new GetEnrollmentsResponse();
    }

    @Override
    public String getRootTag() {
        return "GetEnrollmentsResult";
    }

    @Override
    protected boolean handleElement(String tag, GetEnrollmentsResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Enrollments")) {
            // Enrollments are read with the class-schedule list parser, so each enrollment comes
            // back as a class schedule, and all of them are kept.
            response.setEnrollments(ClassScheduleParser.listParser().parseList(parser));
            return true;
        }
        // Any other tag is not handled here.
        return false;
    }
}
