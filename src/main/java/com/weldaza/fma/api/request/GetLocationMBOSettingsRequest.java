/*
 * Loads location settings from the data service through the generic FunctionDataXml action. With
 * no inputs it uses the shared RequestSingleton, and its body comes from buildSqlSettingsRequest
 * rather than a builder named after the class. The reply is parsed into a
 * GetLocationMBOSettingsResponse, and success checking keeps the base default.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.api.soap.request.parser.GetLocationMBOSettingsParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.RequestSingleton;

public class GetLocationMBOSettingsRequest extends SoapRequest<RequestSingleton, GetLocationMBOSettingsResponse>
{

    public GetLocationMBOSettingsRequest(Response.ErrorListener listener, Response.Listener<GetLocationMBOSettingsResponse> callback)
    {
        super("/0_5/DataService.asmx", RequestSingleton.getInstance(), listener, callback);
    }

    @Override
    protected ResponseParser<GetLocationMBOSettingsResponse> createParser()
    {
        return GetLocationMBOSettingsParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, RequestSingleton params)
    {
        // Only this builder name separates the body from the other FunctionDataXml requests on the
        // same path.
        return SoapRequestBuilder.buildSqlSettingsRequest(dataStore);
    }
}
