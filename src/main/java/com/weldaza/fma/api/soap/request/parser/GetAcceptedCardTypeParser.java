/*
 * Collects the accepted card types of a GetAcceptedCardTypeResult into the card list the response
 * already holds, through the base ResponseParser's hooks.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetAcceptedCardTypeResponse;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.parser.response.StringParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * The card type names ("Visa", "Master Card", ...) come as <string> children of the result.
 */
public class GetAcceptedCardTypeParser extends ResponseParser<GetAcceptedCardTypeResponse> {
    /**
     * Shared by every caller; cards are added to each new response, not to the parser.
     */
    private static GetAcceptedCardTypeParser INSTANCE = new GetAcceptedCardTypeParser();

    public static GetAcceptedCardTypeParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetAcceptedCardTypeResponse createResponse() {
        return new GetAcceptedCardTypeResponse();
    }

    @Override
    public String getRootTag() {
        return "GetAcceptedCardTypeResult";
    }

    @Override
    protected boolean handleElement(String tag, GetAcceptedCardTypeResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("string")) {
            // Each string child is appended in document order, so the list keeps the server's
            // order; trim turns "  Amex " into "Amex".
            response.getCards().add(StringParser.instance().parse(parser).trim());
            return true;
        }
        // Tags other than string are left to the base parser.
        return false;
    }
}
