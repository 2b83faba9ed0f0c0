/*
 * Sends the UpdateClientVisits SOAP call to the class service for one visit id, a Long that is the
 * params object itself. buildBody hands the id with the AppDataStore to
 * buildUpdateClientVisitsRequest, and UpdateClientVisitsResponseParser decodes the reply.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.parser.response.UpdateClientVisitsResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.UpdateClientVisitsResponse;

public class UpdateClientVisitsRequest extends SoapRequest<Long, UpdateClientVisitsResponse> {

  public UpdateClientVisitsRequest(Long visitId, Response.ErrorListener errorListener,
                                   final Response.Listener<UpdateClientVisitsResponse> listener) {
    super("/0_5/ClassService.asmx", visitId, errorListener, listener);
    // super.setCheckSuccess calls the inherited method directly. This class does not override it,
    // so the call behaves exactly like plain setCheckSuccess(false).
    super.setCheckSuccess(false);
  }

  @Override
  protected ResponseParser<UpdateClientVisitsResponse> createParser() {
    return UpdateClientVisitsResponseParser.instance();
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/UpdateClientVisits";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, Long params) {
    return SoapRequestBuilder.buildUpdateClientVisitsRequest(appDataStore, params);
  }

}
