package com.weldaza.fma.parser.response;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Reads every child element of a container with one element parser, whatever the child's name.
 * Entered on the container's start tag, it returns on the container's end tag.
 */
public class ListParser<T> {

    private final ElementParser elementParser;

    public ListParser(ElementParser elementParser) {
        this.elementParser = elementParser;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<T> parseList(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, null);
        ArrayList<T> list = new ArrayList<T>();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            list.add((T) elementParser.read(parser));
        }
        return list;
    }
}
