/*
 * Reads one waitlist Row element into a WaitlistEntry with many flat fields. IDs and positions
 * become longs or ints, class, trainer and location names stay text, date and time fields go
 * through parseDate, and Confirmed becomes a boolean. Both the opening and the closing check
 * follow getRootTag, so a subclass can retarget the element name. listParser wraps the shared
 * instance so a sequence of rows becomes a list.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.WaitlistEntry;

import org.xmlpull.v1.XmlPullParser;

public class WaitlistEntryParser extends ElementParser {
    /**
     * Single shared instance; it holds no per-parse state, since each parse builds a new
     * WaitlistEntry.
     */
    private static WaitlistEntryParser INSTANCE = new WaitlistEntryParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<WaitlistEntry> listParser() {
        return new ListParser<WaitlistEntry>(INSTANCE);
    }

    public WaitlistEntry parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, getRootTag());

        WaitlistEntry waitlistEntry = new WaitlistEntry();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("ID")) {
                // ID is read as a long, while ClassID, ClassScheduleID and the other numeric IDs
                // use int.
                waitlistEntry.setID(parseLong(readString(parser)));
            } else if (tag.equals("Position")) {
                waitlistEntry.setPosition(parseInt(readString(parser)));
            } else if (tag.equals("ClassID")) {
                waitlistEntry.setClassID(parseInt(readString(parser)));
            } else if (tag.equals("ClientID")) {
                // ClientID and RSSID are kept as raw strings with no numeric conversion.
                waitlistEntry.setClientID(readString(parser));
            } else if (tag.equals("RSSID")) {
                waitlistEntry.setRSSID(readString(parser));
            } else if (tag.equals("FirstName")) {
                waitlistEntry.setFirstName(readString(parser));
            } else if (tag.equals("LastName")) {
                waitlistEntry.setLastName(readString(parser));

            } else if (tag.equals("ClassScheduleID")) {
                waitlistEntry.setClassScheduleID(parseInt(readString(parser)));
            } else if (tag.equals("ClassDescriptionID")) {
                waitlistEntry.setClassDescriptionID(parseInt(readString(parser)));
            } else if (tag.equals("ClassName")) {
                waitlistEntry.setClassName(readString(parser));
            } else if (tag.equals("ClassDescription")) {
                waitlistEntry.setClassDescription(readString(parser));
            } else if (tag.equals("SessionTypeID")) {
                waitlistEntry.setSessionTypeID(parseInt(readString(parser)));
            } else if (tag.equals("ClassDate")) {
                // ClassDate, StartTime and EndTime are parsed as full dates, separately from
                // StartDateTime and EndDateTime below, so an entry can carry both forms.
                waitlistEntry.setClassDate(parseDate(readString(parser)));
            } else if (tag.equals("StartTime")) {
                waitlistEntry.setStartTime(parseDate(readString(parser)));
            } else if (tag.equals("EndTime")) {
                waitlistEntry.setEndTime(parseDate(readString(parser)));

            } else if (tag.equals("StartDateTime")) {
                waitlistEntry.setStartDateTime(parseDate(readString(parser)));
            } else if (tag.equals("EndDateTime")) {
                waitlistEntry.setEndDateTime(parseDate(readString(parser)));

            } else if (tag.equals("TrainerID")) {
                waitlistEntry.setTrainerID(parseInt(readString(parser)));
            } else if (tag.equals("TrFirstName")) {
                waitlistEntry.setTrFirstName(readString(parser));
            } else if (tag.equals("TrLastName")) {
                waitlistEntry.setTrLastName(readString(parser));
            } else if (tag.equals("Bio")) {
                waitlistEntry.setBio(readString(parser));
            } else if (tag.equals("EnrollmentDateForward")) {
                waitlistEntry.setEnrollmentDateForward(parseDate(readString(parser)));

            } else if (tag.equals("RequestDateTime")) {
                // RequestDateTime stays text, unlike the other date fields, which go through
                // parseDate.
                waitlistEntry.setRequestDateTime(readString(parser));
            } else if (tag.equals("Web")) {
                waitlistEntry.setWeb(readString(parser));
            } else if (tag.equals("LocationID")) {
                waitlistEntry.setLocationID(parseInt(readString(parser)));
            } else if (tag.equals("LocationName")) {
                waitlistEntry.setLocationName(readString(parser));

            } else if (tag.equals("Confirmed")) {
                waitlistEntry.setConfirmed(parseBoolean(readString(parser)));
            } else {
                // Any unrecognised child is skipped whole so the loop stays on sibling boundaries;
                // a new field needs its own branch above this else.
                skipElement(parser);
            }
        }

        // Throws unless the loop stopped on the closing tag named by getRootTag.
        parser.require(XmlPullParser.END_TAG, null, getRootTag());
        return waitlistEntry;
    }

    protected String getRootTag() {
        return "Row";
    }
}
