/*
 * Builds a Sale from a Sale element, reading ID as a long, the three time fields through parseDate
 * and the nested Location through LocationParser. SaleItemParser reaches it through instance(),
 * and it offers no list parser.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.Sale;

import org.xmlpull.v1.XmlPullParser;

public class SaleParser extends ElementParser {
    private static SaleParser INSTANCE = new SaleParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static SaleParser instance() {
        return INSTANCE;
    }

    public Sale parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "Sale");

        Sale sale = new Sale();
        // Each child branch must end on that child's end tag so that nextTag moves to the next
        // sibling or to Sale's own closing tag.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("ID")) {
                sale.setSaleId(parseLong(readString(parser)));
            } else if (tag.equals("SaleTime")) {
                sale.setSaleTime(parseDate(readString(parser)));
            } else if (tag.equals("SaleDate")) {
                sale.setSaleDate(parseDate(readString(parser)));
            } else if (tag.equals("SaleDateTime")) {
                sale.setSaleDateTime(parseDate(readString(parser)));
            } else if (tag.equals("Location")) {
                // LocationParser must consume the whole Location subtree and stop on its end tag,
                // or the loop would resume inside Location.
                sale.setLocation(LocationParser.instance().parseLocation(parser));
            } else {
                skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Sale");
        return sale;
    }
}
