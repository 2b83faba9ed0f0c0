package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.api.soap.request.parser.ValidateLoginParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.ValidateLoginResponse;

public class ValidateLoginRequest extends SoapRequest<SoapRequestBuilder.LoginCredentials, ValidateLoginResponse> {

  public static int validateLoginTimeout = 315;

  /**
   * Use this constructor to login via a username and password
   *
   * @param errorListener the api error listener
   * @param listener      the api listener
   */
  public ValidateLoginRequest(String username, String password, Response.ErrorListener errorListener,
                              final Response.Listener<ValidateLoginResponse> listener) {
    // this(...) must be the first statement, so the check flag can only be set after the delegate
    // constructor has run.
    this(new SoapRequestBuilder.LoginCredentials(username, password), errorListener, listener);
    // Only the username/password path turns success checking on. The prebuilt-credentials
    // constructor leaves the SoapRequest default.
    setCheckSuccess(true);
  }

  /**
   * Use this constructor to login with prebuilt credentials
   *
   * @param errorListener    the api error listener
   * @param listener         the api listener
   */
  public ValidateLoginRequest(SoapRequestBuilder.LoginCredentials loginCredentials,
                              Response.ErrorListener errorListener, final Response.Listener<ValidateLoginResponse>
                                listener) {
    // Callers that already hold LoginCredentials come in here directly.
    super("/0_5/ClientService.asmx", loginCredentials, errorListener, listener);
  }

  @Override
  protected ResponseParser<ValidateLoginResponse> createParser() {
    return ValidateLoginParser.instance();
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/ValidateLogin";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, SoapRequestBuilder.LoginCredentials request) {
    return SoapRequestBuilder.buildValidateLoginRequest(appDataStore, request);
  }

}
