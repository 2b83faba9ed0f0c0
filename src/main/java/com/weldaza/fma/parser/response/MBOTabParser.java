/*
 * Reads one client mode tab <Row> into an MBOTab: TabID as an int, Name untrimmed, ProgramIDs and
 * Data as trimmed text, and the three kind flags as booleans. It starts on <Row>, skips any
 * unknown child and must end on </Row>.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.MBOTab;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads one client mode tab <Row>; ProgramIDs stays the comma-separated text and Data is the URL
 * of a tab that is none of reservation, appointment or enrollment.
 */
public class MBOTabParser extends ElementParser {
    private static MBOTabParser INSTANCE = new MBOTabParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<MBOTab> listParser() {
        return new ListParser<MBOTab>(INSTANCE);
    }

    public MBOTab parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "Row");

        MBOTab tab = new MBOTab();
        // Every branch reads its child to the end tag, so the loop stops only on </Row>, and the
        // final require then confirms the name.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("TabID")) {
                // Empty TabID text gives 0.
                tab.setTabID(parseInt(readString(parser)));
            } else if (tag.equals("Name")) {
                tab.setName(readString(parser));
            } else if (tag.equals("ProgramIDs")) {
                // Text such as " 3,7 " is stored as "3,7"; no splitting happens here.
                tab.setProgramIDs(readString(parser).trim());
            } else if (tag.equals("IsReservation")) {
                tab.setIsReservation(parseBoolean(readString(parser)));
            } else if (tag.equals("IsAppointment")) {
                tab.setIsAppointment(parseBoolean(readString(parser)));
            } else if (tag.equals("IsEnrollment")) {
                tab.setIsEnrollment(parseBoolean(readString(parser)));
            } else if (tag.equals("Data")) {
                tab.setData(readString(parser).trim());
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Row");
        return tab;
    }
}
