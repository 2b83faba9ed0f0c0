/*
 * Calls GetRequiredClientFields on the client service and hands the parsed
 * GetRequiredClientFieldsResponse to the callback, or a failure to the error listener. The base
 * SoapRequest is given the endpoint path and params here and uses the parser, SOAP action and body
 * from the overrides below.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.api.soap.request.parser.GetRequiredClientFieldsParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.RequestSingleton;

/**
 * Fetches the names of the client fields the studio requires from the client service.
 */
public class GetRequiredClientFieldsRequest extends SoapRequest<RequestSingleton, GetRequiredClientFieldsResponse>
{
    public GetRequiredClientFieldsRequest(Response.ErrorListener listener, Response.Listener<GetRequiredClientFieldsResponse> callback)
    {
        // The call carries no per-request values, so the one shared RequestSingleton instance is
        // passed as its params.
        super("/0_5/ClientService.asmx", RequestSingleton.getInstance(), listener, callback);
    }

    @Override
    protected ResponseParser<GetRequiredClientFieldsResponse> createParser()
    {
        // The parser is a shared instance, so each request of this kind reads its reply with the
        // same object.
        return GetRequiredClientFieldsParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/GetRequiredClientFields";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, RequestSingleton params)
    {
        // Only the data store feeds the body; the params argument goes unread.
        return SoapRequestBuilder.buildRequiredClientFieldsRequest(dataStore);
    }
}
