/*
 * Maps one <Visit> element into a Visit. It reads IDs, name, times and flags with the inherited
 * helpers and hands the nested Location and Staff elements to their own parsers. Listed visits
 * arrive through listParser, which calls read once per child; parse requires the Visit tag at both
 * ends and skips anything unknown.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.Visit;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads one <Visit>; ClassID is the ID of the class the visit books.
 */
public class VisitParser extends ElementParser {
    private static VisitParser INSTANCE = new VisitParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<Visit> listParser() {
        return new ListParser<Visit>(INSTANCE);
    }

    public Visit parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "Visit");

        Visit visit = new Visit();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("ID")) {
                // ID is read as a long, while ClassID and AppointmentID are ints; empty text gives
                // 0 in each case.
                visit.setId(parseLong(readString(parser)));
            } else if (tag.equals("ClassID")) {
                visit.setClassID(parseInt(readString(parser)));
            } else if (tag.equals("AppointmentID")) {
                visit.setAppointmentID(parseInt(readString(parser)));
            } else if (tag.equals("Name")) {
                visit.setName(readString(parser));
            } else if (tag.equals("StartDateTime")) {
                // Empty text leaves the start time null rather than throwing, and malformed text
                // throws ParseException.
                visit.setStartDateTime(parseDate(readString(parser)));
            } else if (tag.equals("EndDateTime")) {
                visit.setEndDateTime(parseDate(readString(parser)));
            } else if (tag.equals("Location")) {
                // LocationParser leaves the cursor on </Location>, so the loop continues with the
                // next sibling.
                visit.setLocation(LocationParser.instance().parseLocation(parser));
            } else if (tag.equals("Staff")) {
                visit.setStaff(StaffParser.instance().parse(parser));
            } else if (tag.equals("SignedIn")) {
                visit.setSignedIn(parseBoolean(readString(parser)));
            } else if (tag.equals("LateCancelled")) {
                visit.setLateCancelled(parseBoolean(readString(parser)));
            } else if (tag.equals("Confirmed")) {
                visit.setConfirmed(parseBoolean(readString(parser)));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Visit");
        return visit;
    }
}
