/*
 * Fetches a user's scheduled visits from the client service for a single date or a date range.
 * Both constructors end in one ClientVisitsQuery built from the user id and two dates, which
 * buildBody forwards to buildClientScheduleRequest. GetClientScheduleParser parses the reply into
 * the same GetVisitsResponse type that the client-visits request produces.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.api.soap.request.parser.GetClientScheduleParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ClientVisitsQuery;

import java.util.Date;

public class GetClientScheduleRequest extends SoapRequest<ClientVisitsQuery, GetVisitsResponse>
{
    public GetClientScheduleRequest(String userId, Date date, Response.ErrorListener listener, Response.Listener<GetVisitsResponse> callback)
    {
        // Delegates with date as both start and end, so a call for one day becomes a range from
        // that Date to the same Date.
        this(userId, date, date, listener, callback);
    }

    public GetClientScheduleRequest(String userId, Date startDate, Date endDate, Response.ErrorListener listener, Response.Listener<GetVisitsResponse> callback)
    {
        // Uses the three-argument ClientVisitsQuery form; the client-visits request passes a
        // fourth showCanceled flag instead.
        super("/0_5/ClientService.asmx", new ClientVisitsQuery(userId, startDate, endDate), listener, callback);
    }

    @Override
    protected ResponseParser<GetVisitsResponse> createParser()
    {
        return GetClientScheduleParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/GetClientSchedule";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, ClientVisitsQuery params)
    {
        return SoapRequestBuilder.buildClientScheduleRequest(dataStore, params);
    }

}
