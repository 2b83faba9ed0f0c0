/*
 * Requests client account balances from the client service. A fresh ClientAccountBalanceQuery with
 * no arguments is created for each request and forwarded to the body builder along with the data
 * store. The reply is parsed into a GetClientAccountBalancesResponse, and success checking is left
 * at the base default.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.api.soap.request.parser.GetClientAccountBalancesParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ClientAccountBalanceQuery;

public class GetClientAccountBalancesRequest extends SoapRequest<ClientAccountBalanceQuery, GetClientAccountBalancesResponse>
{
    public GetClientAccountBalancesRequest(Response.ErrorListener listener, Response.Listener<GetClientAccountBalancesResponse> callback)
    {
        // A new query is made for each instance, unlike the shared RequestSingleton used by other
        // requests without inputs, even though no values go into it.
        super("/0_5/ClientService.asmx", new ClientAccountBalanceQuery(), listener, callback);
    }

    @Override
    protected ResponseParser<GetClientAccountBalancesResponse> createParser()
    {
        return GetClientAccountBalancesParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/GetClientAccountBalances";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, ClientAccountBalanceQuery params)
    {
        return SoapRequestBuilder.buildClientAccountBalancesRequest(dataStore, params);
    }
}
