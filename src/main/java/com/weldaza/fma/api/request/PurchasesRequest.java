/*
 * Asks the client service for one client's purchases within a date range and hands the parsed
 * GetPurchasesResponse to the listener. The client ID and the two dates travel in a
 * ClientPurchasesQuery from the constructor to buildBody, where SoapRequestBuilder writes them
 * into the body; PurchasesParser reads the reply.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.api.soap.request.parser.PurchasesParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetPurchasesResponse;

import java.util.Date;

/**
 * Lists the client's purchases between two dates with GetClientPurchases on the client service.
 */
public class PurchasesRequest extends SoapRequest<SoapRequestBuilder.ClientPurchasesQuery, GetPurchasesResponse> {

    public PurchasesRequest(String clientId, Date startDate, Date endDate, Response.ErrorListener errorListener,
                            final Response.Listener<GetPurchasesResponse> listener) {
        // The dates are stored as Date objects; turning them into text for the body is left to
        // SoapRequestBuilder.
        super("/0_5/ClientService.asmx", new SoapRequestBuilder.ClientPurchasesQuery(clientId, startDate, endDate),
                errorListener, listener);
    }

    @Override
    protected ResponseParser<GetPurchasesResponse> createParser() {
        return PurchasesParser.instance();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/GetClientPurchases";
    }

    @Override
    protected String buildBody(AppDataStore appDataStore, SoapRequestBuilder.ClientPurchasesQuery params) {
        // params is the ClientPurchasesQuery built in the constructor, carrying the client ID,
        // start date and end date.
        return SoapRequestBuilder.buildClientPurchasesRequest(appDataStore, params);
    }
}
