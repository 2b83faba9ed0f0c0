/*
 * Sends a FunctionDataXml call to the data service for one class id, passed straight through as
 * the Integer params. buildBody gives the id and the AppDataStore to
 * buildOnlineCapacityCheckRequest, and FunctionDataXmlResponseParser decodes the reply into an
 * OnlineCapacityCheckResponse.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.parser.response.FunctionDataXmlResponseParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.OnlineCapacityCheckResponse;

public class OnlineCapacityCheckRequest extends SoapRequest<Integer, OnlineCapacityCheckResponse> {
  public OnlineCapacityCheckRequest(Integer classId, Response.ErrorListener errorListener,
                                    final Response.Listener<OnlineCapacityCheckResponse> listener) {
    // classId is boxed, so null is accepted here and reaches buildBody unchanged; no
    // setCheckSuccess call is made.
    super("/0_5/DataService.asmx", classId, errorListener, listener);
  }

  @Override
  protected ResponseParser<OnlineCapacityCheckResponse> createParser() {
    return FunctionDataXmlResponseParser.instance();
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, Integer params) {
    return SoapRequestBuilder.buildOnlineCapacityCheckRequest(appDataStore, params);
  }

}
