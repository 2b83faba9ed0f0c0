/*
 * Sends the FunctionDataXml SOAP call to the data service to fetch session types. The constructor
 * wraps the personalOnly string in a SessionTypeFilter. buildBody renders it through
 * buildSessionTypesFilteredRequest with the AppDataStore, and FunctionDataSessionTypesParser reads
 * the reply into a GetSessionTypesResponse.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.parser.response.FunctionDataSessionTypesParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetSessionTypesResponse;

public class GetSessionTypesRequest extends SoapRequest<SoapRequestBuilder.SessionTypeFilter,
  GetSessionTypesResponse> {

  /**
   * personalOnly is a String, not a boolean, and is passed on unchanged, so its accepted values
   * are set by SessionTypeFilter and the body builder.
   */
  public GetSessionTypesRequest(String personalOnly, Response.ErrorListener errorListener,
                                Response.Listener<GetSessionTypesResponse> listener) {
    super("/0_5/DataService.asmx", new SoapRequestBuilder.SessionTypeFilter(personalOnly), errorListener, listener);
  }

  @Override
  protected ResponseParser<GetSessionTypesResponse> createParser() {
    return FunctionDataSessionTypesParser.instance();
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, SoapRequestBuilder.SessionTypeFilter params) {
    return SoapRequestBuilder.buildSessionTypesFilteredRequest(appDataStore, params);
  }
}
