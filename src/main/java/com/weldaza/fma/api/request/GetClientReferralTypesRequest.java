/*
 * Retrieves the client referral types from the client service. It takes no inputs of its own,
 * passes the shared RequestSingleton, and builds its body from the data store alone. The parsed
 * GetClientReferralTypesResponse goes to the callback; no setCheckSuccess call is made, so the
 * base setting applies.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.api.soap.request.parser.GetClientReferralTypesParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.RequestSingleton;

public class GetClientReferralTypesRequest extends SoapRequest<RequestSingleton, GetClientReferralTypesResponse>
{
    public GetClientReferralTypesRequest(Response.ErrorListener listener, Response.Listener<GetClientReferralTypesResponse> callback)
    {
        super("/0_5/ClientService.asmx", RequestSingleton.getInstance(), listener, callback);
    }

    @Override
    protected ResponseParser<GetClientReferralTypesResponse> createParser()
    {
        return GetClientReferralTypesParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/GetClientReferralTypes";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, RequestSingleton params)
    {
        return SoapRequestBuilder.buildClientReferralTypesRequest(dataStore);
    }
}
