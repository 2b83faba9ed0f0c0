/*
 * Fetches liability information through the data service's generic FunctionDataXml action. It has
 * no inputs, so it passes the shared RequestSingleton, and buildLiabilityInfoRequest builds its
 * body from the data store. The path and action match other data service requests, so this body
 * and GetLiabilityInfoParser are what make it a liability lookup.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetLiabilityInfoResponse;
import com.weldaza.fma.api.soap.request.parser.GetLiabilityInfoParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.RequestSingleton;

public class GetLiabilityInfoRequest extends SoapRequest<RequestSingleton, GetLiabilityInfoResponse>
{

    public GetLiabilityInfoRequest(Response.ErrorListener listener, Response.Listener<GetLiabilityInfoResponse> callback)
    {
        super("/0_5/DataService.asmx", RequestSingleton.getInstance(), listener, callback);
    }

    @Override
    protected ResponseParser<GetLiabilityInfoResponse> createParser()
    {
        return GetLiabilityInfoParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, RequestSingleton params)
    {
        return SoapRequestBuilder.buildLiabilityInfoRequest(dataStore);
    }
}
