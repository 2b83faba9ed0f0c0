/*
 * Reads a ClassSchedule element, the form an enrollment takes, into a ClassSchedule model. Dates
 * and times all go through parseDate, the seven weekday flags and IsAvailable through
 * parseBoolean, and the nested description, staff, location and clients through their own parsers;
 * Messages and Action carry the outcome of an add request. AddClientsToEnrollmentsParser uses
 * listParser for its Enrollments list.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.ClassSchedule;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads one <ClassSchedule> (an enrollment); DaySunday..DaySaturday say on which weekdays it
 * meets.
 */
public class ClassScheduleParser extends ElementParser {
    /**
     * Shared instance wrapped by each ListParser that listParser returns.
     */
    private static ClassScheduleParser INSTANCE = new ClassScheduleParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<ClassSchedule> listParser() {
        return new ListParser<ClassSchedule>(INSTANCE);
    }

    /**
     * Starts on the ClassSchedule start tag and finishes on its end tag, else require throws.
     */
    public ClassSchedule parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "ClassSchedule");

        ClassSchedule schedule = new ClassSchedule();
        // Ends when nextTag returns the ClassSchedule end tag instead of another child start tag.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("ID")) {
                schedule.setId(parseInt(readString(parser)));
            } else if (tag.equals("ClassDescription")) {
                schedule.setClassDescription(ClassDescriptionParser.instance().parse(parser));
            } else if (tag.equals("Staff")) {
                schedule.setStaff(StaffParser.instance().parse(parser));
            } else if (tag.equals("Location")) {
                schedule.setLocation(LocationParser.instance().parseLocation(parser));
            } else if (tag.equals("StartDate")) {
                // StartDate and EndDate, and StartTime and EndTime below, all pass through
                // parseDate, so the time fields arrive as date values too.
                schedule.setStartDate(parseDate(readString(parser)));
            } else if (tag.equals("EndDate")) {
                schedule.setEndDate(parseDate(readString(parser)));
            } else if (tag.equals("StartTime")) {
                schedule.setStartTime(parseDate(readString(parser)));
            } else if (tag.equals("EndTime")) {
                schedule.setEndTime(parseDate(readString(parser)));
            } else if (tag.equals("DaySunday")) {
                // One flag per weekday; a day whose tag is absent is never set here.
                schedule.setDaySunday(parseBoolean(readString(parser)));
            } else if (tag.equals("DayMonday")) {
                schedule.setDayMonday(parseBoolean(readString(parser)));
            } else if (tag.equals("DayTuesday")) {
                schedule.setDayTuesday(parseBoolean(readString(parser)));
            } else if (tag.equals("DayWednesday")) {
                schedule.setDayWednesday(parseBoolean(readString(parser)));
            } else if (tag.equals("DayThursday")) {
                schedule.setDayThursday(parseBoolean(readString(parser)));
            } else if (tag.equals("DayFriday")) {
                schedule.setDayFriday(parseBoolean(readString(parser)));
            } else if (tag.equals("DaySaturday")) {
                schedule.setDaySaturday(parseBoolean(readString(parser)));
            } else if (tag.equals("IsAvailable")) {
                schedule.setIsAvailable(parseBoolean(readString(parser)));
            } else if (tag.equals("Clients")) {
                // Clients on the enrollment are read by ClientParser's list parser.
                schedule.setClients(ClientParser.listParser().parseList(parser));
            } else if (tag.equals("Messages")) {
                schedule.setMessages(StringParser.listParser().parseList(parser));
            } else if (tag.equals("Action")) {
                // Trimmed text, not parsed into any other type.
                schedule.setAction(readString(parser).trim());
            } else {
                // Unrecognized children are skipped so the loop stays aligned.
                skipElement(parser);
            }
        }

        // Throws unless the loop stopped on this element's end tag.
        parser.require(XmlPullParser.END_TAG, null, "ClassSchedule");
        return schedule;
    }
}
