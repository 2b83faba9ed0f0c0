/*
 * Requests the client list from the client service, with a flag asking for credit card data to be
 * returned. The flag is the only input; it sits in a ClientListQuery that is forwarded to
 * buildGetClientsRequest. Success checking is on, and the reply is parsed into a
 * GetClientsResponse.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.api.soap.request.parser.GetClientsParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ClientListQuery;

public class GetClientsRequest extends SoapRequest<ClientListQuery, GetClientsResponse>
{
    /**
     * Unlike its siblings, this constructor takes its flag after the listener and callback.
     */
    public GetClientsRequest(Response.ErrorListener listener, Response.Listener<GetClientsResponse> callback, boolean returnCreditCard)
    {
        super("/0_5/ClientService.asmx", new ClientListQuery(returnCreditCard), listener, callback);
        setCheckSuccess(true);
    }

    @Override
    protected ResponseParser<GetClientsResponse> createParser()
    {
        return GetClientsParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/GetClients";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, ClientListQuery params)
    {
        return SoapRequestBuilder.buildGetClientsRequest(dataStore, params);
    }

}
