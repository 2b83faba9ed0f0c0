package com.weldaza.fma.parser.response;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the text of the current element, for lists of strings such as Messages/string.
 */
public class StringParser extends ElementParser {
    private static StringParser INSTANCE = new StringParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static StringParser instance() {
        return INSTANCE;
    }

    public static ListParser<String> listParser() {
        return new ListParser<String>(INSTANCE);
    }

    public String parse(XmlPullParser parser) throws Exception {
        return readString(parser);
    }
}
