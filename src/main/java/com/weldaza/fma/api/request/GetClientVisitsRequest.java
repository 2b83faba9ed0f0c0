/*
 * Fetches a user's visits from the client service for a date range, with an option to include
 * canceled ones. The values go into a ClientVisitsQuery, which buildBody forwards to
 * buildClientVisitsRequest. Its parser comes from the general response parser package, unlike most
 * sibling requests, yet it produces the same GetVisitsResponse as the client schedule request.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.parser.response.ClientVisitsParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ClientVisitsQuery;

import java.util.Date;

public class GetClientVisitsRequest extends SoapRequest<ClientVisitsQuery, GetVisitsResponse>
{
    public GetClientVisitsRequest(String userId, Date startDate, Date endDate, boolean showCanceled, Response.ErrorListener listener, Response.Listener<GetVisitsResponse> callback)
    {
        // showCanceled is the only value beyond the schedule request's inputs, and passing it
        // selects the four-argument ClientVisitsQuery form.
        super("/0_5/ClientService.asmx", new ClientVisitsQuery(userId, startDate, endDate, showCanceled), listener, callback);
    }

    @Override
    protected ResponseParser<GetVisitsResponse> createParser()
    {
        return ClientVisitsParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/GetClientVisits";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, ClientVisitsQuery params)
    {
        return SoapRequestBuilder.buildClientVisitsRequest(dataStore, params);
    }

}
