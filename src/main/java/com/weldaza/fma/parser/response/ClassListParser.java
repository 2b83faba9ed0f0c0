/*
 * Reads a Class element into a ClassData model in one pass over its children: ids and capacity
 * counts go through parseInt, times through parseDate, flags through parseBoolean, and the nested
 * description, staff, location, resource and client list go to their own parsers. Messages and
 * Action record how an add or remove went. listParser gives a ListParser over the shared instance
 * for whole class lists.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.ClassData;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads one <Class> of a class list, with its description, staff, location, resource and the
 * booking outcome (Clients, Messages, Action) of the add and remove calls.
 */
public class ClassListParser extends ElementParser {
    /**
     * Stateless shared instance; every ListParser from listParser wraps it.
     */
    private static ClassListParser INSTANCE = new ClassListParser();

    @Override
    public Object read(XmlPullParser parser) throws Exception {
        return parse(parser);
    }

    public static ListParser<ClassData> listParser() {
        return new ListParser<ClassData>(INSTANCE);
    }

    /**
     * Requires the parser on the Class start tag and leaves it on the matching end tag.
     */
    public ClassData parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "Class");

        ClassData classData = new ClassData();
        // Each child is consumed by exactly one branch, so the next nextTag call reaches the
        // following sibling or, at the end, the Class end tag.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (tag.equals("ID")) {
                classData.setId(parseInt(readString(parser)));
            } else if (tag.equals("ClassScheduleID")) {
                classData.setClassScheduleId(parseInt(readString(parser)));
            } else if (tag.equals("StartDateTime")) {
                classData.setStartDateTime(parseDate(readString(parser)));
            } else if (tag.equals("EndDateTime")) {
                classData.setEndDateTime(parseDate(readString(parser)));
            } else if (tag.equals("IsCanceled")) {
                // IsCanceled, Substitute and the availability and enrollment flags are parsed to
                // booleans; Active is not.
                classData.setIsCanceled(parseBoolean(readString(parser)));
            } else if (tag.equals("Substitute")) {
                classData.setSubstitute(parseBoolean(readString(parser)));
            } else if (tag.equals("Active")) {
                // Kept as trimmed text rather than a boolean.
                classData.setActive(readString(parser).trim());
            } else if (tag.equals("IsAvailable")) {
                classData.setIsAvailable(parseBoolean(readString(parser)));
            } else if (tag.equals("IsWaitlistAvailable")) {
                classData.setIsWaitlistAvailable(parseBoolean(readString(parser)));
            } else if (tag.equals("IsEnrolled")) {
                classData.setIsEnrolled(parseBoolean(readString(parser)));
            } else if (tag.equals("MaxCapacity")) {
                // The four counts are stored as read; nothing here derives free seats from them.
                classData.setMaxCapacity(parseInt(readString(parser)));
            } else if (tag.equals("WebCapacity")) {
                classData.setWebCapacity(parseInt(readString(parser)));
            } else if (tag.equals("TotalBooked")) {
                classData.setTotalBooked(parseInt(readString(parser)));
            } else if (tag.equals("WebBooked")) {
                classData.setWebBooked(parseInt(readString(parser)));
            } else if (tag.equals("ClassDescription")) {
                // The nested ClassDescription uses the same element parser as enrollments do.
                classData.setClassDescription(ClassDescriptionParser.instance().parse(parser));
            } else if (tag.equals("Staff")) {
                classData.setStaff(StaffParser.instance().parse(parser));
            } else if (tag.equals("Location")) {
                classData.setLocation(LocationParser.instance().parseLocation(parser));
            } else if (tag.equals("Resource")) {
                classData.setResource(ResourceParser.instance().parse(parser));
            } else if (tag.equals("Clients")) {
                // Clients is a list of Client elements read by ClientParser's list parser.
                classData.setClients(ClientParser.listParser().parseList(parser));
            } else if (tag.equals("Messages")) {
                classData.setMessages(StringParser.listParser().parseList(parser));
            } else if (tag.equals("Action")) {
                classData.setAction(readString(parser).trim());
            } else {
                // Unknown children are skipped whole rather than failing the parse.
                skipElement(parser);
            }
        }

        // Throws if the loop ended on any tag other than the Class end tag.
        parser.require(XmlPullParser.END_TAG, null, "Class");
        return classData;
    }
}
