/*
 * Fills a GetClassesResponse from its XML result by reading the Classes element as a list through
 * ClassListParser. The base-typed overrides forward to typed versions, and the cast in the
 * bridging handleElement holds because createResponse produces a GetClassesResponse.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetClassesResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetClassesResponseParser extends ResponseParser {

	private static GetClassesResponseParser INSTANCE = new GetClassesResponseParser();

	@Override
	protected boolean handleElement(String tag, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return handleElement(tag, (GetClassesResponse) response, parser);
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static GetClassesResponseParser instance() {
		return INSTANCE;
	}

	protected GetClassesResponse newResponse() {
		return new GetClassesResponse();
	}

	/**
	 * Returns true only after consuming Classes; every other tag gets false and is left untouched.
	 */
	protected boolean handleElement(String tag, GetClassesResponse response, XmlPullParser parser) throws Exception {
		boolean handled = true;
		if (tag.equals("Classes")) {
			response.setClasses(ClassListParser.listParser().parseList(parser));
		} else {
			handled = false;
		}
		return handled;

	}

	@Override
	public String getRootTag() {
		return "RemoveClientsFromClassesResult";
	}
}
