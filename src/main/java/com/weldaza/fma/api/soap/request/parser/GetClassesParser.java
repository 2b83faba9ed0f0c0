/*
 * Reads a GetClassesResult through the base ResponseParser's hooks and stores its classes on a new
 * GetClassesResponse. The two flags fixed at construction decide whether workshop classes are
 * removed before the list is stored. Unlike the shared parsers of the other responses, each call
 * to instance() makes a new parser, since the flags differ from caller to caller.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.parser.response.ClassListParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the classes of a GetClasses result. With filtering on, hideWorkshops leaves out the
 * classes of workshop programs (schedule type "Enrollment"); the lookup of one class by its ID
 * turns filtering off and keeps whatever the server returns.
 */
public class GetClassesParser extends ResponseParser<GetClassesResponse> {

    /**
     * With hideWorkshops, decides whether workshops are dropped; both must be true for any class
     * to be removed.
     */
    private final boolean applyFilter;
    /**
     * Only has an effect while applyFilter is true.
     */
    private final boolean hideWorkshops;

    /**
     * Private so parsers are made through instance(); both flags are final and cannot change after
     * this.
     */
    private GetClassesParser(boolean applyFilter, boolean hideWorkshops) {
        this.applyFilter = applyFilter;
        this.hideWorkshops = hideWorkshops;
    }

    public static GetClassesParser instance(boolean applyFilter, boolean hideWorkshops) {
        // A new object per call, so parsers with different flags never share state.
        return new GetClassesParser(applyFilter, hideWorkshops);
    }

    @Override
    protected GetClassesResponse createResponse() {
        return new GetClassesResponse();
    }

    @Override
    public String getRootTag() {
        return "GetClassesResult";
    }

    @Override
    protected boolean handleElement(String tag, GetClassesResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Classes")) {
            List<ClassData> classes = ClassListParser.listParser().parseList(parser);
            // Only true and true filters; for example applyFilter true with hideWorkshops false,
            // or applyFilter false with hideWorkshops true, keeps every class the server sent.
            response.setClasses(applyFilter && hideWorkshops ? withoutWorkshops(classes) : classes);
            return true;
        }
        return false;
    }

    /**
     * Returns a new list and leaves the parsed list untouched, keeping the order of the classes it
     * keeps.
     */
    private List<ClassData> withoutWorkshops(List<ClassData> classes) {
        List<ClassData> kept = new ArrayList<>();
        for (ClassData classData : classes) {
            // A class counts as a workshop only when its description, its program and the schedule
            // type "Enrollment" are all present; a missing description or program keeps the class,
            // and the equals call on the constant also keeps it when the schedule type is null.
            boolean workshop = classData.getClassDescription() != null
                    && classData.getClassDescription().getProgram() != null
                    && "Enrollment".equals(classData.getClassDescription().getProgram().getScheduleType());
            if (!workshop) {
                kept.add(classData);
            }
        }
        return kept;
    }
}
