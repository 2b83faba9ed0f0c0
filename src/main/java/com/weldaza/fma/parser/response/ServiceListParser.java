/*
 * Reuses ServiceParser2's field mapping for services delivered as Row elements by overriding only
 * the root tag.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.Service;

public class ServiceListParser extends ServiceParser2 {

	private static ServiceListParser INSTANCE = new ServiceListParser();

	public static ListParser<Service> listParser3() {
		return new ListParser<Service>(INSTANCE);
	}

	@Override
	protected String getRootTag() {
		return "Row";
	}
}
