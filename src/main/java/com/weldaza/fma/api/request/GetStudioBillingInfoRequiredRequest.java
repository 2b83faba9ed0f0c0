/*
 * Sends a FunctionDataXml call to the data service that takes no caller input, and
 * StudioBillingInfoParser reads the reply. The constructor gives SoapRequest the shared
 * RequestSingleton from getInstance as its params. buildBody then ignores that object and builds
 * the body from the AppDataStore alone through buildBillingInfoRequiredRequest.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.parser.response.StudioBillingInfoParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;

public class GetStudioBillingInfoRequiredRequest extends SoapRequest<SoapRequestBuilder.RequestSingleton,
    GetStudioBillingInfoRequiredResponse> {

  public GetStudioBillingInfoRequiredRequest(Response.ErrorListener errorListener,
                                             final Response.Listener<GetStudioBillingInfoRequiredResponse> listener) {
    super("/0_5/DataService.asmx",
      SoapRequestBuilder.RequestSingleton.getInstance(), errorListener, listener);
  }

  @Override
  protected ResponseParser<GetStudioBillingInfoRequiredResponse> createParser() {
    return StudioBillingInfoParser.instance();
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, SoapRequestBuilder.RequestSingleton params) {
    // params is not read here, so every instance builds the same body for a given AppDataStore.
    return SoapRequestBuilder.buildBillingInfoRequiredRequest(appDataStore);
  }

}
