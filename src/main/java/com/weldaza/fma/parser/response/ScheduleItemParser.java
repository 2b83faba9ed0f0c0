/*
 * Reads a ScheduleItem element and hands the nested Staff, SessionType and Location elements to
 * their own parsers. The three date-time fields go through parseDate. Each delegate consumes its
 * whole child, so the loop resumes at the next sibling. parse checks only the opening tag, and it
 * returns with the parser on the end tag that stopped the loop, which for well-formed input is
 * ScheduleItem's own.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.ScheduleItem;

import org.xmlpull.v1.XmlPullParser;

public class ScheduleItemParser extends ElementParser {
    private static ScheduleItemParser INSTANCE = new ScheduleItemParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<ScheduleItem> listParser() {
        return new ListParser<ScheduleItem>(INSTANCE);
    }

    public ScheduleItem parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "ScheduleItem");

        ScheduleItem scheduleItem = new ScheduleItem();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("ID")) {
                scheduleItem.setId(parseInt(readString(parser)));
            } else if (tag.equals("Staff")) {
                scheduleItem.setStaff(StaffParser.instance().parse(parser));
            } else if (tag.equals("SessionType")) {
                // SessionTypeParser's shared instance expects a SessionType root here, not the Row
                // root used by SessionTypeRowParser.
                scheduleItem.setSessionType(SessionTypeParser.instance().parse(parser));
            } else if (tag.equals("StartDateTime")) {
                scheduleItem.setStartDateTime(parseDate(readString(parser)));
            } else if (tag.equals("EndDateTime")) {
                scheduleItem.setEndDateTime(parseDate(readString(parser)));
            } else if (tag.equals("BookableEndDateTime")) {
                scheduleItem.setBookableEndDateTime(parseDate(readString(parser)));
            } else if (tag.equals("Location")) {
                scheduleItem.setLocation(LocationParser.instance().parseLocation(parser));
            } else {
                skipElement(parser);
            }
        }
        return scheduleItem;
    }
}
