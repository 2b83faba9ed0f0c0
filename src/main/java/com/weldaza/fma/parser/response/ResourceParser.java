/*
 * Maps a Resource element onto a Resource model, reading ID as an int and Name as text, and
 * skipping any other child.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.Resource;

import org.xmlpull.v1.XmlPullParser;

public class ResourceParser extends ElementParser {
	
	private static ResourceParser INSTANCE = new ResourceParser();
	
	@Override
	public Object read(XmlPullParser parser) throws Exception {
		return parse(parser);
	}
	
	public static ResourceParser instance() {
		return INSTANCE;
	}

	public static ListParser<Resource> listParser() {
		return new ListParser<Resource>(INSTANCE);
	}

	public Resource parse(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, "Resource");

		Resource resource = new Resource();
		// The loop ends when nextTag reaches Resource's own end tag; the require after it throws
		// if the stream stopped anywhere else.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String tag = parser.getName();
			if (tag.equals("ID")) {
				resource.setId(parseInt(readString(parser)));
			} else if (tag.equals("Name")) {
				resource.setName(readString(parser));
			} else {
				skipElement(parser);
			}
		}

		parser.require(XmlPullParser.END_TAG, null, "Resource");
		return resource;
	}

}
