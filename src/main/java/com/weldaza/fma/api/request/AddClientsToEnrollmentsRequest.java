/*
 * Sends the AddClientsToEnrollments SOAP call to the class service for one client, one class
 * schedule and a start date. Both constructors end in the seven-argument one, which wraps the
 * values in a ClassEnrollment for SoapRequest. buildBody renders that object with the AppDataStore
 * through SoapRequestBuilder, and the shared AddClientsToEnrollmentsParser reads the reply.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.parser.response.AddClientsToEnrollmentsParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;

import java.util.Date;

public class AddClientsToEnrollmentsRequest extends SoapRequest<SoapRequestBuilder.ClassEnrollment, AddClientsToEnrollmentsResponse> {
  public AddClientsToEnrollmentsRequest(String clientId, Integer classScheduleId, Date startDate,
                                        boolean sendEmail, Response.ErrorListener errorListener,
                                        final Response.Listener<AddClientsToEnrollmentsResponse> listener) {
    // This form takes no waitlist argument and delegates with false, so the ClassEnrollment it
    // builds always carries Boolean false for waitlist.
    this(clientId, classScheduleId, startDate, false, sendEmail, errorListener, listener);
  }

  public AddClientsToEnrollmentsRequest(String clientId, Integer classScheduleId, Date startDate,
                                        Boolean waitlist, boolean sendEmail, Response.ErrorListener errorListener,
                                        final Response.Listener<AddClientsToEnrollmentsResponse> listener) {
    // waitlist is a boxed Boolean here, so a caller using this constructor directly may pass null,
    // which goes unchanged into ClassEnrollment; the shorter constructor never does.
    super("/0_5/ClassService.asmx", new SoapRequestBuilder.ClassEnrollment(clientId,
        classScheduleId, startDate, waitlist, sendEmail), errorListener, listener);
    super.setCheckSuccess(false);
  }

  @Override
  protected ResponseParser<AddClientsToEnrollmentsResponse> createParser() {
    return AddClientsToEnrollmentsParser.instance();
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/AddClientsToEnrollments";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, SoapRequestBuilder.ClassEnrollment params) {
    return SoapRequestBuilder.buildAddClientsToEnrollmentsRequest(appDataStore, params);
  }

}
