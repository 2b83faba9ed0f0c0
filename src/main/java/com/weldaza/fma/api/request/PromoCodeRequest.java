/*
 * Sends a client ID and a promo code to the data service and hands the parsed promo response to
 * the listener. The constructor packs both strings into a PromoCodeQuery, which the base
 * SoapRequest later passes back to buildBody. There SoapRequestBuilder turns the query and the
 * data store into the request body, and the shared PromoCodeParser reads the reply.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.api.soap.request.parser.PromoCodeParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetPromoForClientWithPromoCodeResponse;

/**
 * Looks up the promos a promo code gives the client, through FunctionDataXml on the data
 * service.
 */
public class PromoCodeRequest extends SoapRequest<SoapRequestBuilder.PromoCodeQuery,
    GetPromoForClientWithPromoCodeResponse> {

    public PromoCodeRequest(String clientId, String promoCode, Response.ErrorListener errorListener,
                            final Response.Listener<GetPromoForClientWithPromoCodeResponse> listener) {
        // The client ID and code are kept as given; whatever checks or formatting they get happen
        // in SoapRequestBuilder.
        super("/0_5/DataService.asmx", new SoapRequestBuilder.PromoCodeQuery(clientId, promoCode), errorListener,
                listener);
    }

    @Override
    protected ResponseParser<GetPromoForClientWithPromoCodeResponse> createParser() {
        return PromoCodeParser.instance();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }

    @Override
    protected String buildBody(AppDataStore appDataStore, SoapRequestBuilder.PromoCodeQuery params) {
        // params is the PromoCodeQuery built in the constructor, so this is where the client ID
        // and code reach the body.
        return SoapRequestBuilder.buildPromoCodeRequest(appDataStore, params);
    }
}
