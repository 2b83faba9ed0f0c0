/*
 * Fetches the site's locations from the site service. It needs no inputs, passes the shared
 * RequestSingleton, and builds its body from the data store alone. The constructor explicitly
 * turns success checking off, unlike the requests that set it to true, and the result is parsed
 * into a GetLocationsResponse.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.api.soap.request.parser.GetLocationsParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.RequestSingleton;

public class GetLocationsRequest extends SoapRequest<RequestSingleton, GetLocationsResponse>
{
    public GetLocationsRequest(Response.ErrorListener listener, Response.Listener<GetLocationsResponse> callback)
    {
        super("/0_5/SiteService.asmx", RequestSingleton.getInstance(), listener, callback);
        // Placed after super, so it replaces whatever default the base constructor set.
        setCheckSuccess(false);
    }

    @Override
    protected ResponseParser<GetLocationsResponse> createParser()
    {
        return GetLocationsParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/GetLocations";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, RequestSingleton params)
    {
        return SoapRequestBuilder.buildGetLocationsRequest(dataStore);
    }
}
