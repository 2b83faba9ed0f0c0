/*
 * Parses a response into a plain BaseMindBodyResponse under a root tag chosen by the caller, and
 * claims no child element of its own.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

public class BaseResponseParser extends ResponseParser<BaseMindBodyResponse> {
	
	private String rootName;
	
	public BaseResponseParser(String rootName) {
		this.rootName = rootName;
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		return new BaseMindBodyResponse();
	}

	@Override
	public String getRootTag() {
		return rootName;
	}

	@Override
	protected boolean handleElement(String tag, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		// Returning false for every tag means this parser consumes no child content itself.
		return false;
	}
}
