/*
 * Reads a location's ID, name and two address lines from the current element. It serves nested
 * elements such as a visit's Location and, through listParser, each child of a container.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.Location;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a location from the current element, whatever its name (Location, HomeLocation).
 */
public class LocationParser extends ElementParser {
    private static LocationParser INSTANCE = new LocationParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parseLocation(parser);
    }

    public static LocationParser instance() {
        return INSTANCE;
    }

    public static ListParser<Location> listParser() {
        return new ListParser<Location>(INSTANCE);
    }

    public Location parseLocation(XmlPullParser parser) throws Exception {
        // No tag name is required, so any start tag is accepted; the loop ends when nextTag
        // returns this element's own end tag.
        parser.require(XmlPullParser.START_TAG, null, null);

        Location location = new Location();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("ID")) {
                location.setId(parseInt(readString(parser)));
            } else if (tag.equals("Name")) {
                location.setName(readString(parser));
            } else if (tag.equals("Address")) {
                location.setAddress(readString(parser));
            } else if (tag.equals("Address2")) {
                location.setAddress2(readString(parser));
            } else {
                skipElement(parser);
            }
        }
        // No closing require is needed: every branch consumes its child, so the only end tag
        // nextTag can stop on is this element's own.
        return location;
    }
}
