/*
 * Builds one LiabilityInfo from a <Row>, either alone or as each child of a container through
 * listParser, and ends on the row's end tag.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.LiabilityInfo;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the liability waiver <Row>: whether it is enabled and its HTML copy.
 */
public class LiabilityInfoParser extends ElementParser {
    private static LiabilityInfoParser INSTANCE = new LiabilityInfoParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<LiabilityInfo> listParser() {
        return new ListParser<LiabilityInfo>(INSTANCE);
    }

    public LiabilityInfo parse(XmlPullParser parser) throws Exception {
        // A child of the container that is not named Row throws here instead of being read.
        parser.require(XmlPullParser.START_TAG, null, "Row");

        LiabilityInfo liabilityInfo = new LiabilityInfo();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("Enabled")) {
                // A value of 1 or TRUE sets Enabled, while 0 or empty text gives false.
                liabilityInfo.setEnabled(parseBoolean(readString(parser)));
            } else if (tag.equals("LiabilityCopy")) {
                // The HTML copy is stored untrimmed.
                liabilityInfo.setLiabilityCopy(readString(parser));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Row");
        return liabilityInfo;
    }
}
