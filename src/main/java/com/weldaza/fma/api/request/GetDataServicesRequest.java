/*
 * Sends the FunctionDataXml SOAP call to the data service for one client string wrapped in a
 * ClientRssidQuery. buildBody hands that query to buildSqlServicesForClientRequest with the
 * AppDataStore. FunctionDataServicesParser turns the reply into a GetServicesResponse, the same
 * response type GetServicesRequest produces from the sale service.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.parser.response.FunctionDataServicesParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetServicesResponse;

public class GetDataServicesRequest extends SoapRequest<SoapRequestBuilder.ClientRssidQuery,
  GetServicesResponse> {

  public GetDataServicesRequest(String clientRssid, Response.ErrorListener errorListener,
                                final Response.Listener<GetServicesResponse> listener) {
    // No setCheckSuccess call is made here, so the base-class setting is left as it is.
    super("/0_5/DataService.asmx", new SoapRequestBuilder.ClientRssidQuery(clientRssid), errorListener, listener);
  }

  @Override
  protected ResponseParser<GetServicesResponse> createParser() {
    return FunctionDataServicesParser.instance();
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, SoapRequestBuilder.ClientRssidQuery params) {
    return SoapRequestBuilder.buildSqlServicesForClientRequest(appDataStore, params);
  }
}
