/*
 * Reads one Row element into an OnlineCapacityCheck, taking ClassInstanceID as an int and
 * OnlineSpaceAvail as a boolean and skipping any other child. listParser wraps the shared instance
 * in a new ListParser on each call, and FunctionDataXmlResponseParser uses it for Results.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.OnlineCapacityCheck;

import org.xmlpull.v1.XmlPullParser;

public class OnlineCapacityCheckParser extends ElementParser {
    private static OnlineCapacityCheckParser INSTANCE = new OnlineCapacityCheckParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<OnlineCapacityCheck> listParser() {
        return new ListParser<OnlineCapacityCheck>(INSTANCE);
    }

    public OnlineCapacityCheck parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, getRootTag());

        OnlineCapacityCheck responseCaseOnlineSpace = new OnlineCapacityCheck();
        // nextTag returns END_TAG at the Row's closing tag, which ends the loop. Each branch must
        // leave the parser on its child's end tag, or the next call would misread the stream.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("ClassInstanceID")) {
                responseCaseOnlineSpace.setClassInstanceID(parseInt(readString(parser)));
            } else if (tag.equals("OnlineSpaceAvail")) {
                responseCaseOnlineSpace.setOnlineSpaceAvail(parseBoolean(readString(parser)));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, getRootTag());
        return responseCaseOnlineSpace;
    }

    protected String getRootTag() {
        return "Row";
    }
}
