/*
 * Turns an Appointment element into an Appointment model by walking its children once, reading
 * dates, notes and action as text and handing Staff, Location, SessionType and Messages to their
 * own parsers. read lets a ListParser call it generically, and listParser wraps the shared
 * instance for lists of appointments.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.Appointment;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads one <Appointment>; Action (Added, Updated, Failed, None) and Messages carry the outcome.
 */
public class AppointmentParser extends ElementParser {
    private static AppointmentParser INSTANCE = new AppointmentParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<Appointment> listParser() {
        // A new ListParser on each call, all sharing the one INSTANCE.
        return new ListParser<Appointment>(INSTANCE);
    }

    /**
     * Must be called with the parser on the Appointment start tag; it returns with the parser on
     * the matching end tag, or XmlPullParser.require throws.
     */
    public Appointment parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "Appointment");

        Appointment appointment = new Appointment();
        // nextTag returns START_TAG for each child and END_TAG once the children run out, which
        // ends the loop; each branch must leave the parser on that child's end tag.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("StartDateTime")) {
                appointment.setStartDateTime(parseDate(readString(parser)));
            } else if (tag.equals("EndDateTime")) {
                appointment.setEndDateTime(parseDate(readString(parser)));
            } else if (tag.equals("Notes")) {
                appointment.setNotes(readString(parser));
            } else if (tag.equals("Staff")) {
                appointment.setStaff(StaffParser.instance().parse(parser));
            } else if (tag.equals("Location")) {
                appointment.setLocation(LocationParser.instance().parseLocation(parser));
            } else if (tag.equals("SessionType")) {
                appointment.setSessionType(SessionTypeParser.instance().parse(parser));
            } else if (tag.equals("Action")) {
                // Trimmed, unlike Notes, so the stored action has no surrounding whitespace.
                appointment.setAction(readString(parser).trim());
            } else if (tag.equals("Messages")) {
                appointment.setMessages(StringParser.listParser().parseList(parser));
            } else {
                // Unknown children are skipped whole, so extra fields from the server do not break
                // the loop.
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Appointment");
        return appointment;
    }
}
