/*
 * Sends the SendUserNewPassword SOAP call to the client service for one username, which is the
 * params object itself. buildBody passes the username with the AppDataStore to
 * buildSendNewPasswordRequest.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.parser.response.BaseResponseParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.BaseMindBodyResponse;

public class SendUserNewPasswordRequest extends SoapRequest<String, BaseMindBodyResponse> {
  public SendUserNewPasswordRequest(String username, Response.ErrorListener errorListener,
                                    final Response.Listener<BaseMindBodyResponse> listener) {
    super("/0_5/ClientService.asmx", username, errorListener, listener);
    // Passes false to setCheckSuccess, as the booking and update requests do.
    setCheckSuccess(false);
  }

  @Override
  protected ResponseParser<BaseMindBodyResponse> createParser() {
    // Like RemoveFromWaitlistRequest, this builds a fresh BaseResponseParser named after this
    // call's result, so the listener gets the base response type rather than a dedicated model.
    return new BaseResponseParser("SendUserNewPasswordResult");
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/SendUserNewPassword";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, String params) {
    return SoapRequestBuilder.buildSendNewPasswordRequest(appDataStore, params);
  }

}
