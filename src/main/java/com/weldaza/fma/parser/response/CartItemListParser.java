/*
 * Unwraps a CartItem element: read scans its children, passes the Item child to the inherited
 * ServiceParser2 parsing, and skips the rest; listParser wraps the shared instance for whole
 * carts.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.Service;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads one <CartItem> of a checked-out cart into the Service its <Item> holds, with the fields
 * ServiceParser2 reads.
 */
public class CartItemListParser extends ServiceParser2 {

    private static CartItemListParser INSTANCE = new CartItemListParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "CartItem");

        Service service = null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            // Compared with getRootTag, which is Item here; with several Item children the last
            // one wins, and with none read returns null.
            if (parser.getName().equals(getRootTag())) {
                service = parse(parser);
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "CartItem");
        return service;
    }

    public static ListParser<Service> listParser() {
        return new ListParser<Service>(INSTANCE);
    }

    /**
     * Item is the tag that read matches child elements against.
     */
    @Override
    protected String getRootTag() {
        return "Item";
    }
}
