/*
 * Sends the RemoveFromWaitlist SOAP call to the class service for one waitlist entry id string,
 * which serves directly as the params object. buildBody renders that id with the AppDataStore
 * through buildRemoveFromWaitlistRequest.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.parser.response.BaseResponseParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.BaseMindBodyResponse;

public class RemoveFromWaitlistRequest extends SoapRequest<String, BaseMindBodyResponse> {

  public RemoveFromWaitlistRequest(String waitlistEntryId, Response.ErrorListener errorListener,
                                   final Response.Listener<BaseMindBodyResponse> listener) {
    super("/0_5/ClassService.asmx", waitlistEntryId, errorListener, listener);
  }

  @Override
  protected ResponseParser<BaseMindBodyResponse> createParser() {
    // There is no dedicated parser for this call. Each createParser call makes a new
    // BaseResponseParser with the RemoveFromWaitlistResult name, and the listener receives the
    // base response type.
    return new BaseResponseParser("RemoveFromWaitlistResult");
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/RemoveFromWaitlist";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, String params) {
    return SoapRequestBuilder.buildRemoveFromWaitlistRequest(appDataStore, params);
  }
  
}
