/*
 * Wraps the text of the current element, run through parseDate, in a Time model; listParser turns
 * a sequence of such elements into a list of Time values.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.Time;

import org.xmlpull.v1.XmlPullParser;

public class TimeParser extends ElementParser {
    private static TimeParser INSTANCE = new TimeParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<Time> listParser() {
        return new ListParser<Time>(INSTANCE);
    }

    public Time parse(XmlPullParser parser) throws Exception {
        parser.getName();

        Time time = new Time();
        time.setDateTime(parseDate(readString(parser)));
        return time;
    }
}
