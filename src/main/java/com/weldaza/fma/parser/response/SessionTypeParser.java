/*
 * Reads a session type element into a SessionType, mapping ID, ProgramID and DefaultTimeLength as
 * ints and the name fields as text. Both the opening and the closing check take the element name
 * from getRootTag, so SessionTypeRowParser can reuse this logic for Row elements.
 * ScheduleItemParser calls instance() for nested SessionType children.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.SessionType;

import org.xmlpull.v1.XmlPullParser;

public class SessionTypeParser extends ElementParser {
    /**
     * Shared instance fixed to the SessionType root tag.
     */
    private static SessionTypeParser INSTANCE = new SessionTypeParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static SessionTypeParser instance() {
        return INSTANCE;
    }

    public static ListParser<SessionType> listParser() {
        return new ListParser<SessionType>(INSTANCE);
    }

    public SessionType parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, getRootTag());

        SessionType sessionType = new SessionType();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("ID")) {
                sessionType.setId(parseInt(readString(parser)));
            } else if (tag.equals("Name")) {
                sessionType.setName(readString(parser));
            } else if (tag.equals("ProgramID")) {
                sessionType.setProgramID(parseInt(readString(parser)));
            } else if (tag.equals("ProgramName")) {
                sessionType.setProgramName(readString(parser));
            } else if (tag.equals("VTDescription") || tag.equals("Description")) {
                sessionType.setDescription(readString(parser));
            } else if (tag.equals("DefaultTimeLength")) {
                sessionType.setDefaultTimeLength(parseInt(readString(parser)));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, getRootTag());
        return sessionType;
    }

    protected String getRootTag() {
        return "SessionType";
    }
}
