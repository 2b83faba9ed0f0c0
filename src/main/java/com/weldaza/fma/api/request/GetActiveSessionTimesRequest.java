/*
 * Asks the appointment service for active session times at one location within a date range. The
 * constructor packs the location id and both dates into an ActiveSessionTimesQuery, and buildBody
 * receives that same query as params. The reply is parsed by GetActiveSessionTimesParser into a
 * GetActiveSessionTimesResponse for the callback.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.api.soap.request.parser.GetActiveSessionTimesParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ActiveSessionTimesQuery;

import java.util.Date;

public class GetActiveSessionTimesRequest extends SoapRequest<ActiveSessionTimesQuery, GetActiveSessionTimesResponse>
{
    public GetActiveSessionTimesRequest(Integer locationId, Date startDate, Date endDate, Response.ErrorListener listener, Response.Listener<GetActiveSessionTimesResponse> callback)
    {
        super("/0_5/AppointmentService.asmx", new ActiveSessionTimesQuery(locationId, startDate, endDate), listener, callback);
    }

    @Override
    protected ResponseParser<GetActiveSessionTimesResponse> createParser()
    {
        return GetActiveSessionTimesParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/GetActiveSessionTimes";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, ActiveSessionTimesQuery params)
    {
        // Unlike the requests without inputs, this one forwards the query, so the builder can read
        // the location and dates from it.
        return SoapRequestBuilder.buildActiveSessionTimesRequest(dataStore, params);
    }

}
