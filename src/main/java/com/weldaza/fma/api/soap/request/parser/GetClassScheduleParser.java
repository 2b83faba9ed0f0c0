/*
 * Reads a class-schedules result through the base ResponseParser's hooks, reducing the
 * ClassSchedules list to one schedule on a new GetClassScheduleResponse.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.parser.response.ClassScheduleParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * Keeps the first (the requested) class schedule.
 */
public class GetClassScheduleParser extends ResponseParser<GetClassScheduleResponse> {
    /**
     * Shared instance with no per-parse fields.
     */
    private static GetClassScheduleParser INSTANCE = new GetClassScheduleParser();

    public static GetClassScheduleParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetClassScheduleResponse createResponse() {
        return new GetClassScheduleResponse();
    }

    @Override
    public String getRootTag() {
        // The root tag is the plural GetClassSchedulesResult, though the response holds one
        // schedule.
        return "GetClassSchedulesResult";
    }

    @Override
    protected boolean handleElement(String tag, GetClassScheduleResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("ClassSchedules")) {
            // The whole list is read so the parser moves past the ClassSchedules element.
            List<ClassSchedule> schedules = ClassScheduleParser.listParser().parseList(parser);
            // An empty list yields a null schedule; with several schedules, only index 0 is set.
            response.setClassSchedule(schedules.isEmpty() ? null : schedules.get(0));
            return true;
        }
        // Other tags are left to the base parser.
        return false;
    }
}
