/*
 * Builds a ClassDescription from a ClassDescription element, reading ID, name, description and
 * prerequisite text itself and delegating Program and SessionType; ClassListParser and
 * ClassScheduleParser call parse through the shared instance.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.ClassDescription;

import org.xmlpull.v1.XmlPullParser;

/**
 * read is the generic entry point and simply forwards to parse.
 */
public class ClassDescriptionParser extends ElementParser {
    private static ClassDescriptionParser INSTANCE = new ClassDescriptionParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ClassDescriptionParser instance() {
        return INSTANCE;
    }

    /**
     * Reads one <ClassDescription>; Program and SessionType go to their own parsers.
     */
    public ClassDescription parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "ClassDescription");

        ClassDescription description = new ClassDescription();
        // Loops until nextTag meets the ClassDescription end tag; a repeated child overwrites the
        // earlier value.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("ID")) {
                // The ID is converted with parseInt, unlike client IDs, which stay strings.
                description.setId(parseInt(readString(parser)));
            } else if (tag.equals("Name")) {
                description.setName(readString(parser));
            } else if (tag.equals("Description")) {
                description.setDescription(readString(parser));
            } else if (tag.equals("Prereq")) {
                description.setPrereq(readString(parser));
            } else if (tag.equals("Program")) {
                description.setProgram(ProgramParser.instance().parse(parser));
            } else if (tag.equals("SessionType")) {
                description.setSessionType(SessionTypeParser.instance().parse(parser));
            } else {
                // Any other child is skipped whole, keeping the parser in step.
                skipElement(parser);
            }
        }

        // Throws if the loop stopped anywhere but this element's end tag.
        parser.require(XmlPullParser.END_TAG, null, "ClassDescription");
        return description;
    }
}
