/*
 * Sends the AddOrUpdateAppointments SOAP call to the appointment service. One constructor
 * identifies an appointment by a numeric id with a late-cancel flag, and the other describes one
 * by staff, session type, resource, location, client date and a string id. Each fills an
 * AppointmentUpdate through a different constructor of that class. buildBody later passes
 * whichever was built, with the AppDataStore, to SoapRequestBuilder, and the shared
 * AddOrUpdateAppointmentsParser reads the reply.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.api.soap.request.parser.AddOrUpdateAppointmentsParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;

import java.util.Date;

public class AddOrUpdateAppointmentsRequest extends SoapRequest<SoapRequestBuilder.AppointmentUpdate, AddOrUpdateAppointmentsResponse> {

  /**
   * The appointment id is an Integer here, and the boxed lateCancel flag may be null, which is
   * handed on as is.
   */
  public AddOrUpdateAppointmentsRequest(String clientId, Integer appointmentId, Boolean lateCancel,
                                        boolean sendEmail, Response.ErrorListener errorListener,
                                        final Response.Listener<AddOrUpdateAppointmentsResponse> listener) {
    super("/0_5/AppointmentService.asmx", new SoapRequestBuilder.AppointmentUpdate(clientId, appointmentId, lateCancel,
      sendEmail), errorListener, listener);
    setCheckSuccess(false);
  }

  /**
   * Here the appointment id is a String and goes second into AppointmentUpdate, after staffId, so
   * the argument order differs from this constructor's own; keep the two aligned when editing
   * either.
   */
  public AddOrUpdateAppointmentsRequest(String appointmentId, Integer staffId, Long sessionTypeId,
                                        Integer resourceId, Integer locationId, Date clientDate,
                                        String clientId, boolean sendEmail,
                                        Response.ErrorListener errorListener,
                                        final Response.Listener<AddOrUpdateAppointmentsResponse> listener) {
    super("/0_5/AppointmentService.asmx", new SoapRequestBuilder.AppointmentUpdate(staffId,
      appointmentId, sessionTypeId, resourceId, locationId, clientDate, clientId, sendEmail), errorListener, listener);
    setCheckSuccess(false);
  }

  @Override
  protected ResponseParser<AddOrUpdateAppointmentsResponse> createParser() {
    return AddOrUpdateAppointmentsParser.instance();
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/AddOrUpdateAppointments";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore,
                             SoapRequestBuilder.AppointmentUpdate appointmentRequest) {
    return SoapRequestBuilder.buildAddOrUpdateAppointmentsRequest(appDataStore, appointmentRequest);
  }

}
