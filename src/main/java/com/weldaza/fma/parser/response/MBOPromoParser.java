/*
 * Reads one promo <Row> into an MBOPromo, keeping the code and ServiceID as trimmed text and the
 * discount as a double.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.MBOPromo;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads one promo <Row>: the code, the ID of the service it discounts and the discount amount.
 */
public class MBOPromoParser extends ElementParser {
    private static MBOPromoParser INSTANCE = new MBOPromoParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<MBOPromo> listParser() {
        return new ListParser<MBOPromo>(INSTANCE);
    }

    public MBOPromo parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "Row");

        MBOPromo promo = new MBOPromo();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("PromoCode")) {
                promo.setPromoCode(readString(parser).trim());
            } else if (tag.equals("ServiceID")) {
                // ServiceID stays a string and is never parsed as a number, so any text, including
                // empty text, is accepted after trimming.
                promo.setServiceID(readString(parser).trim());
            } else if (tag.equals("Discount")) {
                // Empty Discount text gives 0.0 and 12.5 gives 12.5; non-numeric text throws
                // NumberFormatException.
                promo.setDiscount(parseDouble(readString(parser)));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Row");
        return promo;
    }
}
