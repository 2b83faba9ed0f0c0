/*
 * Maps a service element onto a Service model. Prices, tax values and the product, category and
 * type-group IDs become numbers, while ServiceID and LocationID stay text. Both the opening and
 * the closing check take their name from getRootTag, so ServiceListParser can read Row elements
 * with the same field logic. listParser wraps the shared Service-rooted instance.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.Service;

import org.xmlpull.v1.XmlPullParser;

public class ServiceParser2 extends ElementParser {
	
	private static ServiceParser2 INSTANCE = new ServiceParser2();
	
	@Override
	public Object read(XmlPullParser parser) throws Exception {
		return parse(parser);
	}

	public static ListParser<Service> listParser() {
		return new ListParser<Service>(INSTANCE);
	}

	public Service parse(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, getRootTag());

        Service service = new Service();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("ID")) {
                service.setServiceID(readString(parser));
            } else if (tag.equals("Price")) {
                service.setPrice(parseDouble(readString(parser)));
            } else if (tag.equals("OnlinePrice")) {
                service.setOnlinePrice(parseDouble(readString(parser)));
			} else if (tag.equals("TaxRate")) {
				service.setTaxRate(parseDouble(readString(parser)));
			} else if (tag.equals("Tax1")) {
				service.setTaxRate(parseDouble(readString(parser)));
			} else if (tag.equals("Tax2") && service.getTaxRate() <= 0.0) {
				service.setTaxRate(parseDouble(readString(parser)));
			} else if (tag.equals("Tax3") && service.getTaxRate() <= 0.0) {
				service.setTaxRate(parseDouble(readString(parser)));
			} else if (tag.equals("Tax4") && service.getTaxRate() <= 0.0) {
				service.setTaxRate(parseDouble(readString(parser)));
			} else if (tag.equals("Tax5") && service.getTaxRate() <= 0.0) {
				service.setTaxRate(parseDouble(readString(parser)));
			} else if (tag.equals("ProductID")) {
				service.setProductID(parseLong(readString(parser)));
			} else if (tag.equals("CategoryID")) {
				service.setCategoryID(parseLong(readString(parser)));
			} else if (tag.equals("Name")) {
				service.setName(readString(parser));
			} else if (tag.equals("Count")) {
				service.setCount(parseInt(readString(parser)));
			} else if (tag.equals("Description")) {
				service.setDescription(readString(parser));
			} else if (tag.equals("TypeGroupID")) {
				service.setTypeGroupID(parseLong(readString(parser)));
			} else if (tag.equals("TypeGroup")) {
				service.setTypeGroup(readString(parser));
			} else if (tag.equals("TaxIncluded")) {
				service.setTaxIncluded(parseDouble(readString(parser)));
			} else if (tag.equals("LocationID")) {
				service.setLocationID(readString(parser));
			} else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, getRootTag());
        return service;
	}

	protected String getRootTag() {
		return "Service";
	}

}
