/*
 * Builds a ShoppingCart from a ShoppingCart element. The cart ID and Action stay text, the four
 * totals become doubles and CartItems is read as a list through CartItemListParser. Callers reach
 * the shared instance through instance().
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.ShoppingCart;

import org.xmlpull.v1.XmlPullParser;

public class ShoppingCartParser extends ElementParser {

	private static ShoppingCartParser INSTANCE = new ShoppingCartParser();

	public static ShoppingCartParser instance() {
		return INSTANCE;
	}

	@Override
	public Object read(XmlPullParser parser) throws Exception {
		return parse(parser);
	}

	public ShoppingCart parse(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, "ShoppingCart");

		ShoppingCart shoppingCart = new ShoppingCart();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String tag = parser.getName();
			if (tag.equals("ID")) {
				shoppingCart.setShoppingCartID(readString(parser));
			} else if (tag.equals("CartItems")) {
				// CartItems is handed over as a whole, so the list parser must finish on its end
				// tag; otherwise the next nextTag would land inside the item list.
				shoppingCart.setCartItems(CartItemListParser.listParser().parseList(parser));
			} else if (tag.equals("SubTotal")) {
				shoppingCart.setSubTotal(parseDouble(readString(parser)));
			} else if (tag.equals("DiscountTotal")) {
				shoppingCart.setDiscountTotal(parseDouble(readString(parser)));
			} else if (tag.equals("TaxTotal")) {
				shoppingCart.setTaxTotal(parseDouble(readString(parser)));
			} else if (tag.equals("GrandTotal")) {
				shoppingCart.setGrandTotal(parseDouble(readString(parser)));
			} else if (tag.equals("Action")) {
				shoppingCart.setAction(readString(parser));
			} else {
				skipElement(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, null, "ShoppingCart");
		return shoppingCart;
	}
	
}
