/*
 * Sends the GetServices SOAP call to the sale service for a class id, an array of class ids, a
 * class schedule id or an appointment. Each of the four constructors builds a BookingOptions with
 * one of those inputs filled and the rest null or 0. buildBody passes it with the AppDataStore to
 * buildGetServicesRequest, and GetServicesParser decodes the reply.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.parser.response.GetServicesParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.GetServicesResponse;

public class GetServicesRequest extends SoapRequest<SoapRequestBuilder.BookingOptions, GetServicesResponse> {

  public GetServicesRequest(Integer classId, Response.ErrorListener errorListener,
                            final Response.Listener<GetServicesResponse> listener) {
    super("/0_5/SaleService.asmx", new SoapRequestBuilder.BookingOptions(classId, null, null, 0), errorListener, listener);
  }

  public GetServicesRequest(String[] classIds, Response.ErrorListener errorListener,
                            final Response.Listener<GetServicesResponse> listener) {
    super("/0_5/SaleService.asmx", new SoapRequestBuilder.BookingOptions(null, classIds, null, 0), errorListener, listener);
  }

  /**
   * This primitive int overload is separate from the Integer one above. A call with an int value
   * resolves here and sets the schedule id, while an Integer argument selects the classId
   * constructor. A classScheduleId of 0 gives the same schedule value as the other constructors'
   * default.
   */
  public GetServicesRequest(int classScheduleId, Response.ErrorListener errorListener,
                            final Response.Listener<GetServicesResponse> listener) {
    super("/0_5/SaleService.asmx", new SoapRequestBuilder.BookingOptions(null, null, null, classScheduleId), errorListener, listener);
  }

  public GetServicesRequest(Appointment appointment, Response.ErrorListener errorListener,
                            final Response.Listener<GetServicesResponse> listener) {
    super("/0_5/SaleService.asmx", new SoapRequestBuilder.BookingOptions(null, null, appointment, 0),
      errorListener, listener);
  }

  @Override
  protected ResponseParser<GetServicesResponse> createParser() {
    return GetServicesParser.instance();
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/GetServices";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, SoapRequestBuilder.BookingOptions bookingOptions) {
    return SoapRequestBuilder.buildGetServicesRequest(appDataStore, bookingOptions);
  }

}
