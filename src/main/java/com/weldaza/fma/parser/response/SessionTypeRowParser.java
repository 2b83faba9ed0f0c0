/*
 * Parses session types delivered as Row elements by overriding only the root tag that
 * SessionTypeParser checks.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.SessionType;

public class SessionTypeRowParser extends SessionTypeParser {

	private static SessionTypeRowParser INSTANCE = new SessionTypeRowParser();

	public static ListParser<SessionType> listParser2() {
		return new ListParser<SessionType>(INSTANCE);
	}

	@Override
	protected String getRootTag() {
		return "Row";
	}
}
