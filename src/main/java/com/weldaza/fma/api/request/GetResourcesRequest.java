/*
 * Sends the GetResources SOAP call to the site service for an appointment date, a start time and a
 * session type id. The constructor wraps the three values in a ResourcesQuery for SoapRequest,
 * buildBody renders it with the AppDataStore through buildResourcesRequest, and GetResourcesParser
 * decodes the reply.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.parser.response.GetResourcesParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetResourcesResponse;

import java.util.Date;

public class GetResourcesRequest extends SoapRequest<SoapRequestBuilder.ResourcesQuery, GetResourcesResponse> {
  public GetResourcesRequest(Date appointmentDate, Date startTime, Integer sessionTypeId,
                             Response.ErrorListener errorListener, final Response.Listener<GetResourcesResponse> listener) {
    // The date and the time arrive as separate Date objects and are passed on unchanged.
    // sessionTypeId is boxed, so null reaches ResourcesQuery as is, and the check-success flag is
    // not touched.
    super("/0_5/SiteService.asmx", new SoapRequestBuilder.ResourcesQuery(appointmentDate,
      startTime, sessionTypeId), errorListener, listener);
  }

  @Override
  protected ResponseParser<GetResourcesResponse> createParser() {
    return GetResourcesParser.instance();
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/GetResources";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, SoapRequestBuilder.ResourcesQuery params) {
    return SoapRequestBuilder.buildResourcesRequest(appDataStore, params);
  }

}
