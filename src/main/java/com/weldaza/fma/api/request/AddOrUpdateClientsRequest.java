/*
 * Sends the AddOrUpdateClients SOAP call to the client service for one Client model. The
 * constructor wraps the client, a string-to-string map of custom fields and a location flag in a
 * ClientUpdate for SoapRequest. buildBody renders that with the AppDataStore through
 * SoapRequestBuilder, and AddOrUpdateClientsParser decodes the reply into an
 * AddOrUpdateClientResponse.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.api.soap.request.parser.AddOrUpdateClientsParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;

import java.util.Map;

public class AddOrUpdateClientsRequest extends SoapRequest<SoapRequestBuilder.ClientUpdate, AddOrUpdateClientResponse> {

  public AddOrUpdateClientsRequest(Client client, Map<String, String> customFields, boolean includeLocation,
                                   Response.ErrorListener errorListener,
                                   final Response.Listener<AddOrUpdateClientResponse> listener) {
    super("/0_5/ClientService.asmx", new SoapRequestBuilder.ClientUpdate(client, customFields, includeLocation), errorListener,
      listener);
    // Like the other add and update requests here, sets the check-success flag to false once super
    // has run.
    setCheckSuccess(false);
  }

  @Override
  protected ResponseParser<AddOrUpdateClientResponse> createParser() {
    return AddOrUpdateClientsParser.instance();
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/AddOrUpdateClients";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, SoapRequestBuilder.ClientUpdate params) {
    return SoapRequestBuilder.buildAddOrUpdateClientsRequest(appDataStore, params);
  }
}
