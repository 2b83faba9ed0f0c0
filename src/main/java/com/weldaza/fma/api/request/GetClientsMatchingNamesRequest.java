/*
 * Searches for clients by first and last name through the data service. The names are wrapped in a
 * NameSearch, which buildBody turns into the request body. The SOAP action is the generic
 * FunctionDataXml shared with other data service requests. Success checking is enabled, and
 * matches arrive as a GetClientsMatchingNamesResponse.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetClientsMatchingNamesResponse;
import com.weldaza.fma.api.soap.request.parser.GetClientsMatchingNamesParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.NameSearch;

public class GetClientsMatchingNamesRequest extends SoapRequest<NameSearch, GetClientsMatchingNamesResponse>
{
    public GetClientsMatchingNamesRequest(String firstName, String lastName, Response.ErrorListener listener, Response.Listener<GetClientsMatchingNamesResponse> callback)
    {
        // Neither name is checked here for null or empty text before it goes into NameSearch.
        super("/0_5/DataService.asmx", new NameSearch(firstName, lastName), listener, callback);
        setCheckSuccess(true);

    }

    @Override
    protected ResponseParser<GetClientsMatchingNamesResponse> createParser()
    {
        return GetClientsMatchingNamesParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/FunctionDataXml";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, NameSearch params)
    {
        return SoapRequestBuilder.buildClientsMatchingNamesRequest(dataStore, params);
    }
}
