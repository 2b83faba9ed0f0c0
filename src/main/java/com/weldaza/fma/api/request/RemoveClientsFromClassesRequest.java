/*
 * Removes clients from a class through the class service and reads the reply with the class-list
 * parser into a GetClassesResponse. The constructor wraps the start date, class ID and two flags
 * in a ClassCancelRequest that buildBody turns into the body. On top of switching success checking
 * off, validateResponse lets a failure carrying error code "9999" pass, so only failures with
 * other codes propagate.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.parser.response.GetClassesResponseParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetClassesResponse;

public class RemoveClientsFromClassesRequest extends SoapRequest<SoapRequestBuilder.ClassCancelRequest, GetClassesResponse> {
  public RemoveClientsFromClassesRequest(String startDate, Integer classId, boolean sendEmail, boolean returnCrossRegionalData,
                           Response.ErrorListener errorListener, final Response.Listener<GetClassesResponse> listener) {
    super("/0_5/ClassService.asmx", new SoapRequestBuilder.ClassCancelRequest(startDate, classId, sendEmail,
      returnCrossRegionalData), errorListener, listener);
    // Success checking is switched off for this call.
    setCheckSuccess(false);
  }

  @Override
  protected ResponseParser<GetClassesResponse> createParser() {
    // The reply is parsed like a class list, so the listener receives a GetClassesResponse rather
    // than a type of its own.
    return GetClassesResponseParser.instance();
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/RemoveClientsFromClasses";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, SoapRequestBuilder.ClassCancelRequest params) {
    // params is the ClassCancelRequest built in the constructor with the date, class ID and both
    // flags.
    return SoapRequestBuilder.buildRemoveClientsFromClassesRequest(appDataStore, params);
  }

  @Override
  protected void validateResponse(BaseMindBodyResponse response) throws UserMessageException {
    try {
      // The standard check runs first; the error code is inspected only when that check throws.
      super.validateResponse(response);
    } catch(UserMessageException exception) {
      // Any code other than "9999", null included, rethrows the original exception; with "9999"
      // the exception is dropped and the method returns normally.
      if(!"9999".equals(response.getErrorCode())) {
        throw exception;
      }
    }
  }
}
