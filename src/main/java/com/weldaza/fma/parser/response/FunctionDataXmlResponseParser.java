/*
 * Turns a FunctionDataXmlResult response into an OnlineCapacityCheckResponse that holds a single
 * capacity check. The base-typed createResponse and handleElement overrides forward to typed
 * versions. The cast in the bridging handleElement holds because createResponse supplies an
 * OnlineCapacityCheckResponse, so an override of newResponse must keep that type. The Results
 * element is read as a list of Row elements through OnlineCapacityCheckParser.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.OnlineCapacityCheck;
import com.weldaza.fma.model.OnlineCapacityCheckResponse;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

public class FunctionDataXmlResponseParser extends ResponseParser {

	/**
	 * Shared instance returned by instance(); it keeps no state between parses.
	 */
	private static FunctionDataXmlResponseParser INSTANCE = new FunctionDataXmlResponseParser();

	@Override
	protected boolean handleElement(String tag, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return handleElement(tag, (OnlineCapacityCheckResponse) response, parser);
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static FunctionDataXmlResponseParser instance() {
		return INSTANCE;
	}

	protected OnlineCapacityCheckResponse newResponse() {
		return new OnlineCapacityCheckResponse();
	}

	/**
	 * Returns true only after consuming Results; any other tag gets false and is left unread.
	 */
	protected boolean handleElement(String tag, OnlineCapacityCheckResponse response, XmlPullParser parser) throws Exception {
		boolean handled = true;
		if (tag.equals("Results")) {
			List<OnlineCapacityCheck> list = OnlineCapacityCheckParser.listParser().parseList(parser);
			// Only the first parsed row is kept; an empty Results list leaves the response
			// unset.
			if (!list.isEmpty()) {
				response.setResponse(list.iterator().next());
			}
		} else {
			handled = false;
		}
		return handled;

	}

	@Override
	public String getRootTag() {
		return "FunctionDataXmlResult";
	}
}
