/*
 * Reads a SaleItem element into a SaleItem model. The nested Sale goes to SaleParser, the money
 * fields become doubles, Returned becomes a boolean and Quantity an int. Children are matched by
 * name, so they may come in any order, and unknown ones are skipped. listParser lets lists of sale
 * items reuse this per-element logic.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.SaleItem;

import org.xmlpull.v1.XmlPullParser;

public class SaleItemParser extends ElementParser {
    private static SaleItemParser INSTANCE = new SaleItemParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<SaleItem> listParser() {
        return new ListParser<SaleItem>(INSTANCE);
    }

    public SaleItem parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "SaleItem");

        SaleItem saleItem = new SaleItem();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("Sale")) {
                // SaleParser checks the Sale start and end tags itself, so on return the parser
                // sits on Sale's end tag and the loop goes on with the next sibling.
                saleItem.setSale(SaleParser.instance().parse(parser));
            } else if (tag.equals("Description")) {
                saleItem.setDescription(readString(parser));
            } else if (tag.equals("Price")) {
                saleItem.setPrice(parseDouble(readString(parser)));
            } else if (tag.equals("AmountPaid")) {
                saleItem.setAmountPaid(parseDouble(readString(parser)));
            } else if (tag.equals("Discount")) {
                saleItem.setDiscount(parseDouble(readString(parser)));
            } else if (tag.equals("Tax")) {
                saleItem.setTax(parseDouble(readString(parser)));
            } else if (tag.equals("Returned")) {
                saleItem.setReturned(parseBoolean(readString(parser)));
            } else if (tag.equals("Quantity")) {
                saleItem.setQuantity(parseInt(readString(parser)));
            } else {
                skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "SaleItem");
        return saleItem;
    }
}
