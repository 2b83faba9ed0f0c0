/*
 * Reads the location settings <Row> into a LocationMBOSettings. The locale text is trimmed,
 * UseRegionCurrency becomes an int and the three remaining flags become booleans. Unrecognised
 * children are skipped, and the method must start on <Row> and end on </Row>.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.LocationMBOSettings;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the location settings <Row>; UseRegionCurrency is an int flag.
 */
public class LocationMBOSettingsParser extends ElementParser {
    private static LocationMBOSettingsParser INSTANCE = new LocationMBOSettingsParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<LocationMBOSettings> listParser() {
        return new ListParser<LocationMBOSettings>(INSTANCE);
    }

    public LocationMBOSettings parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "Row");

        LocationMBOSettings settings = new LocationMBOSettings();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("StudioLocale")) {
                // Trimming keeps surrounding whitespace and line breaks out of the locale value;
                // empty text gives an empty string.
                settings.setStudioLocale(readString(parser).trim());
            } else if (tag.equals("UseRegionCurrency")) {
                // Empty text gives 0, and non-numeric text such as true throws
                // NumberFormatException.
                settings.setUseRegionCurrency(parseInt(readString(parser)));
            } else if (tag.equals("SubsInRed")) {
                // A 1, or true in any case, sets the flag; 0 or empty text clears it.
                settings.setSubsInRed(parseBoolean(readString(parser)));
            } else if (tag.equals("ApptDirectConfirm")) {
                settings.setApptDirectConfirm(parseBoolean(readString(parser)));
            } else if (tag.equals("ApptStartByBookTime")) {
                settings.setApptStartByBookTime(parseBoolean(readString(parser)));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Row");
        return settings;
    }
}
