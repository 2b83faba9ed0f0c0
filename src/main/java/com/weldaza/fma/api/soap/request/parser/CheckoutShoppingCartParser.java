/*
 * Reads a CheckoutShoppingCartResult through the base ResponseParser's hooks, storing the single
 * ShoppingCart element it contains on the response.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.parser.response.ShoppingCartParser;

import org.xmlpull.v1.XmlPullParser;

public class CheckoutShoppingCartParser extends ResponseParser<CheckoutShoppingCartResponse> {
    /**
     * One instance is returned to every caller; it has no per-parse fields.
     */
    private static CheckoutShoppingCartParser INSTANCE = new CheckoutShoppingCartParser();

    public static CheckoutShoppingCartParser instance() {
        return INSTANCE;
    }

    @Override
    protected CheckoutShoppingCartResponse createResponse() {
        return new CheckoutShoppingCartResponse();
    }

    @Override
    public String getRootTag() {
        return "CheckoutShoppingCartResult";
    }

    @Override
    protected boolean handleElement(String tag, CheckoutShoppingCartResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("ShoppingCart")) {
            // ShoppingCart is one element, not a list, so the plain parse of the shared
            // ShoppingCartParser is used instead of a list parser.
            response.setShoppingCart(ShoppingCartParser.instance().parse(parser));
            return true;
        }
        // Any other tag returns false and is left to the base parser.
        return false;
    }
}
