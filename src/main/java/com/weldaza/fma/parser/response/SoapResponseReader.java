package com.weldaza.fma.parser.response;

import android.util.Xml;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

import java.io.Reader;

/**
 * Reads a SOAP envelope: finds the result element named by the parser's root tag anywhere under
 * the Body, matching local names whatever the prefixes and namespaces.
 */
public final class SoapResponseReader {

    private SoapResponseReader() {
    }

    /**
     * Returns null when the Body holds no element with the root tag (a fault, for example).
     */
    public static <R extends BaseMindBodyResponse> R read(Reader reader, Class<R> responseClass,
                                                         ResponseParser<R> responseParser) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(reader);

        int bodyDepth = -1;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (bodyDepth < 0 && "Body".equals(name)) {
                    bodyDepth = parser.getDepth();
                } else if (bodyDepth >= 0 && name.equals(responseParser.getRootTag())) {
                    return responseClass.cast(responseParser.parse(parser));
                }
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == bodyDepth) {
                return null;
            }
        }
        return null;
    }
}
