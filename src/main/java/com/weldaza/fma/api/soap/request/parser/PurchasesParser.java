/*
 * Builds a GetPurchasesResponse from a GetClientPurchasesResult document, reading the Purchases
 * element into sale items with SaleItemParser's list parser.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.parser.response.SaleItemParser;

import org.xmlpull.v1.XmlPullParser;

public class PurchasesParser extends ResponseParser<GetPurchasesResponse> {
    /**
     * One shared instance, handed out by instance(); the class keeps no fields.
     */
    private static PurchasesParser INSTANCE = new PurchasesParser();

    public static PurchasesParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetPurchasesResponse createResponse() {
        return new GetPurchasesResponse();
    }

    @Override
    public String getRootTag() {
        return "GetClientPurchasesResult";
    }

    @Override
    protected boolean handleElement(String tag, GetPurchasesResponse response, XmlPullParser parser) throws Exception {
        // Purchases is the only tag handled; any other tag returns false.
        if (tag.equals("Purchases")) {
            response.setSaleItems(SaleItemParser.listParser().parseList(parser));
            return true;
        }
        return false;
    }
}
