/*
 * Builds a GetPromoForClientWithPromoCodeResponse from a FunctionDataXmlResult document, reading
 * the Results rows as promos with MBOPromoParser's list parser.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetPromoForClientWithPromoCodeResponse;
import com.weldaza.fma.parser.response.MBOPromoParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

public class PromoCodeParser extends ResponseParser<GetPromoForClientWithPromoCodeResponse> {
    /**
     * One shared instance, handed out by instance(); the class keeps no fields.
     */
    private static PromoCodeParser INSTANCE = new PromoCodeParser();

    public static PromoCodeParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetPromoForClientWithPromoCodeResponse createResponse() {
        return new GetPromoForClientWithPromoCodeResponse();
    }

    @Override
    public String getRootTag() {
        return "FunctionDataXmlResult";
    }

    @Override
    protected boolean handleElement(String tag, GetPromoForClientWithPromoCodeResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Results")) {
            // Unlike the location settings parser, which reads the same tag, every row is kept
            // here.
            response.setMBOPromos(MBOPromoParser.listParser().parseList(parser));
            return true;
        }
        return false;
    }
}
