package com.weldaza.fma.parser.response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads one element of a SOAP payload. {@link #read} is entered on the element's start tag and
 * leaves the cursor on its end tag; the helpers tolerate empty text and surrounding whitespace.
 */
public abstract class ElementParser {

    public abstract Object read(XmlPullParser parser) throws Exception;

    /**
     * Returns the text of the current element, leaving the cursor on its end tag. Text inside
     * nested elements is not included.
     */
    protected static String readString(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, null);
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT && depth == 1) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
        return text.toString();
    }

    /**
     * Skips the current element with everything inside it, leaving the cursor on its end tag.
     */
    protected static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, null);
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
    }

    protected static int parseInt(String value) {
        String text = trim(value);
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    protected static long parseLong(String value) {
        String text = trim(value);
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }

    protected static double parseDouble(String value) {
        String text = trim(value);
        return text.isEmpty() ? 0.0 : Double.parseDouble(text);
    }

    /**
     * "true" in any case and "1" (bit columns of data rows) are true; anything else is false.
     */
    protected static boolean parseBoolean(String value) {
        String text = trim(value);
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    /**
     * Reads yyyy-MM-dd'T'HH:mm:ss (fractional seconds dropped) or yyyy-MM-dd in the device's
     * time zone; empty text gives null.
     */
    protected static Date parseDate(String value) throws ParseException {
        String text = trim(value);
        if (text.isEmpty()) {
            return null;
        }
        int fraction = text.indexOf('.');
        if (fraction > 0) {
            text = text.substring(0, fraction);
        }
        String pattern = text.indexOf('T') > 0 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.US).parse(text);
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }
}
