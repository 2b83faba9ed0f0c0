/*
 * Maps a Program element onto a Program model, reading ID as an int and Name and ScheduleType as
 * text. The parser must start on the Program start tag. parse returns with it on the matching end
 * tag, so callers can move on to the next sibling. instance() and listParser() share one stateless
 * instance.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.Program;

import org.xmlpull.v1.XmlPullParser;

public class ProgramParser extends ElementParser {
    private static ProgramParser INSTANCE = new ProgramParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ProgramParser instance() {
        return INSTANCE;
    }

    public static ListParser<Program> listParser() {
        return new ListParser<Program>(INSTANCE);
    }

    public Program parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "Program");

        Program program = new Program();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("ID")) {
                program.setId(parseInt(readString(parser)));
            } else if (tag.equals("Name")) {
                program.setName(readString(parser));
            } else if (tag.equals("ScheduleType")) {
                program.setScheduleType(readString(parser));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "Program");
        return program;
    }
}
