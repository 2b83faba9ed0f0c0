/*
 * Sends a FunctionDataXml call to the data service for one client id string, which serves directly
 * as the params object. buildBody hands the id, with the AppDataStore, to
 * buildClientWaitlistIdRequest, and WaitlistEntriesParser reads the reply.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.parser.response.WaitlistEntriesParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;

public class GetWaitlistEntriesRequest extends SoapRequest<String, GetWaitlistEntriesResponse> {

  public GetWaitlistEntriesRequest(String clientId, Response.ErrorListener errorListener,
                                   final Response.Listener<GetWaitlistEntriesResponse> listener) {
    super("/0_5/DataService.asmx", clientId, errorListener, listener);
    // Unlike the booking and update requests, this one passes true to setCheckSuccess.
    setCheckSuccess(true);
  }

  @Override
  protected ResponseParser<GetWaitlistEntriesResponse> createParser() {
    return WaitlistEntriesParser.instance();
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, String params) {
    return SoapRequestBuilder.buildClientWaitlistIdRequest(appDataStore, params);
  }
}
