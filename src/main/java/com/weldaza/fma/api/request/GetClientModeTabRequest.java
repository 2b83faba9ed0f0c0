/*
 * Fetches client mode tab data through the data service's generic FunctionDataXml action. The
 * request has no inputs, so it uses the shared RequestSingleton, and buildClientModeTabRequest
 * builds its body from the data store alone. Several sibling requests post the same action to the
 * same path, so only the body and the parser decide what is asked for and how the reply is read.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.api.soap.request.parser.GetClientModeTabParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.RequestSingleton;

public class GetClientModeTabRequest extends SoapRequest<RequestSingleton, GetClientModeTabResponse>
{
    public GetClientModeTabRequest(Response.ErrorListener listener, Response.Listener<GetClientModeTabResponse> callback)
    {
        super("/0_5/DataService.asmx", RequestSingleton.getInstance(), listener, callback);
    }

    @Override
    protected ResponseParser<GetClientModeTabResponse> createParser()
    {
        return GetClientModeTabParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, RequestSingleton params)
    {
        return SoapRequestBuilder.buildClientModeTabRequest(dataStore);
    }
}
