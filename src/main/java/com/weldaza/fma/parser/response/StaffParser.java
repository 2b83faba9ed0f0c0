/*
 * Fills a Staff model from a Staff element; ScheduleItemParser uses it for nested staff. ID is
 * read as a long, isMale as a boolean and the other fields as text, and unknown children are
 * skipped.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.Staff;

import org.xmlpull.v1.XmlPullParser;

public class StaffParser extends ElementParser {
	private static StaffParser INSTANCE = new StaffParser();
	
	@Override
	public Object read(XmlPullParser parser) throws Exception {
		return parse(parser);
	}

	public static StaffParser instance() {
		return INSTANCE;
	}

	public Staff parse(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, null, "Staff");

		Staff staff = new Staff();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String tag = parser.getName();
			if (tag.equals("ID")) {
				staff.setId(parseLong(readString(parser)));
			} else if (tag.equals("Name")) {
				staff.setName(readString(parser));
			} else if (tag.equals("FirstName")) {
				staff.setFirstName(readString(parser));
			} else if (tag.equals("LastName")) {
				staff.setLastName(readString(parser));
			} else if (tag.equals("Bio")) {
				staff.setBio(readString(parser));
			} else if (tag.equals("isMale")) {
				staff.setMale(parseBoolean(readString(parser)));
			} else if (tag.equals("ImageURL")) {
				staff.setImageUrl(readString(parser));
			} else {
				skipElement(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, null, "Staff");
		return staff;
	}
}
