/*
 * Sends the CheckoutShoppingCart SOAP call to the sale service. The constructor gathers the cart
 * id, card fields, postal code, service list, client id, store and test flags, and points redeemed
 * into one CheckoutCart for SoapRequest. buildBody later renders it with the AppDataStore through
 * SoapRequestBuilder, and CheckoutShoppingCartParser decodes the reply.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.api.soap.request.parser.CheckoutShoppingCartParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.Service;

import java.util.List;

public class CheckoutShoppingCartRequest extends SoapRequest<SoapRequestBuilder.CheckoutCart,
  CheckoutShoppingCartResponse> {

  public CheckoutShoppingCartRequest(String cartId, String postalCode, String debitCardNumber,
                                     String expirationMonth, String expirationYear,
                                     String nameOnCard, List<Service> services, String clientId,
                                     Boolean inStore,
                                     boolean sendEmail, boolean isTest, Double pointsRedeemed,
                                     Response.ErrorListener errorListener,
                                     final Response.Listener<CheckoutShoppingCartResponse> listener) {
    // CheckoutCart takes its arguments in a different order from this constructor: pointsRedeemed
    // comes first and postalCode moves after inStore. Any new parameter must therefore be placed
    // by position in both lists.
    super("/0_5/SaleService.asmx", new SoapRequestBuilder.CheckoutCart(pointsRedeemed,
        cartId, debitCardNumber, expirationMonth, expirationYear, nameOnCard, services,
        clientId, inStore, postalCode, sendEmail, isTest), errorListener,
      listener);
    setCheckSuccess(false);
  }

  @Override
  protected ResponseParser<CheckoutShoppingCartResponse> createParser() {
    return CheckoutShoppingCartParser.instance();
  }

  @Override
  protected String getSoapAction() {
    return "http://clients.galrelor.com/api/0_5/CheckoutShoppingCart";
  }

  @Override
  protected String buildBody(AppDataStore appDataStore, SoapRequestBuilder.CheckoutCart params) {
    return SoapRequestBuilder.buildCheckoutShoppingCartRequest(appDataStore, params);
  }
}
