/*
 * Reads an AddOrUpdateAppointmentsResult through the base ResponseParser's hooks, turning the
 * Appointments list into at most one appointment on the response.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.parser.response.AppointmentParser;
import com.weldaza.fma.parser.response.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * Keeps the first appointment of the result.
 */
public class AddOrUpdateAppointmentsParser extends ResponseParser<AddOrUpdateAppointmentsResponse> {
    /**
     * Shared across all callers; no per-parse state is held in the object.
     */
    private static AddOrUpdateAppointmentsParser INSTANCE = new AddOrUpdateAppointmentsParser();

    public static AddOrUpdateAppointmentsParser instance() {
        return INSTANCE;
    }

    @Override
    protected AddOrUpdateAppointmentsResponse createResponse() {
        return new AddOrUpdateAppointmentsResponse();
    }

    @Override
    public String getRootTag() {
        return "AddOrUpdateAppointmentsResult";
    }

    @Override
    protected boolean handleElement(String tag, AddOrUpdateAppointmentsResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("Appointments")) {
            // The full list is parsed first so the parser moves past the whole Appointments
            // element, even though one entry is kept.
            List<Appointment> appointments = AppointmentParser.listParser().parseList(parser);
            // An empty list leaves the appointment null; with three appointments parsed, only
            // index 0 is set and the other two are dropped.
            response.setAppointment(appointments.isEmpty() ? null : appointments.get(0));
            return true;
        }
        // Any other tag is left to the base parser.
        return false;
    }
}
