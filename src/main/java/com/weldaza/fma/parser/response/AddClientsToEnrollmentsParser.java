/*
 * Supplies ResponseParser with a new response object, the root tag AddClientsToEnrollmentsResult,
 * and handleElement, which turns an Enrollments element into a list of ClassSchedule entries read
 * by ClassScheduleParser.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;

import org.xmlpull.v1.XmlPullParser;

public class AddClientsToEnrollmentsParser extends ResponseParser<AddClientsToEnrollmentsResponse> {
    /**
     * One shared instance, handed out by instance().
     */
    private static AddClientsToEnrollmentsParser INSTANCE = new AddClientsToEnrollmentsParser();

    public static AddClientsToEnrollmentsParser instance() {
        return INSTANCE;
    }

    @Override
    protected AddClientsToEnrollmentsResponse createResponse() {
        return new AddClientsToEnrollmentsResponse();
    }

    @Override
    public String getRootTag() {
        return "AddClientsToEnrollmentsResult";
    }

    @Override
    protected boolean handleElement(String tag, AddClientsToEnrollmentsResponse response, XmlPullParser parser) throws Exception {
        // Each enrollment is read as a ClassSchedule; returning true reports the tag as handled,
        // while false leaves every other tag to the caller.
        if (tag.equals("Enrollments")) {
            response.setEnrollments(ClassScheduleParser.listParser().parseList(parser));
            return true;
        }
        return false;
    }
}
