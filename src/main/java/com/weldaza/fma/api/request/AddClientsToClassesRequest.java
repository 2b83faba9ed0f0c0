/*
 * Sends the AddClientsToClasses SOAP call to the class service. The constructor packs the class
 * ids and the location and email flags into a ClientClassAddRequest and passes it to SoapRequest
 * with the service path and the Volley listeners. The three overrides supply the rest of the same
 * call: buildBody renders the stored params with an AppDataStore through SoapRequestBuilder,
 * getSoapAction names the action, and createParser returns the shared AddClientsToClassesParser.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.api.soap.request.parser.AddClientsToClassesParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.AddClientsToClassesResponse;

public class AddClientsToClassesRequest extends SoapRequest<SoapRequestBuilder.ClientClassAddRequest, AddClientsToClassesResponse> {
  public AddClientsToClassesRequest(Integer[] classIds, boolean includeLocation, boolean sendEmail,
                                    Response.ErrorListener errorListener,
                                    final Response.Listener<AddClientsToClassesResponse> listener) {
    super("/0_5/ClassService.asmx", new SoapRequestBuilder.ClientClassAddRequest(classIds, includeLocation, sendEmail), errorListener, listener);
    // Passes false to setCheckSuccess after super has run, as Java requires the superclass
    // constructor to come first.
    setCheckSuccess(false);
  }

  @Override
  protected ResponseParser<AddClientsToClassesResponse> createParser() {
    return AddClientsToClassesParser.instance();
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/AddClientsToClasses";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, SoapRequestBuilder.ClientClassAddRequest params) {
    return SoapRequestBuilder.buildAddClientsToClassesRequest(appDataStore, params);
  }

}
