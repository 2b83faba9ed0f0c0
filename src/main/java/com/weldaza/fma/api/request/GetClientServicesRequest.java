/*
 * Requests a user's client services, filtered by date range, category ids and session type ids,
 * with a switch for active entries only. All six values are bundled into a ClientServicesQuery,
 * which buildBody forwards to buildClientServicesRequest with the data store. The reply comes back
 * as a GetClientServicesResponse through GetClientServicesParser.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.api.soap.request.parser.GetClientServicesParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ClientServicesQuery;

import java.util.Date;

public class GetClientServicesRequest extends SoapRequest<ClientServicesQuery, GetClientServicesResponse>
{
    public GetClientServicesRequest(String userId, Date startDate, Date endDate, int[] categoryIds, int[] sessionTypeIds, boolean showActiveOnly, Response.ErrorListener listener, Response.Listener<GetClientServicesResponse> callback)
    {
        // The arrays and dates are not checked here; they reach the query exactly as passed,
        // including null or empty arrays.
        super("/0_5/ClientService.asmx", new ClientServicesQuery(userId, startDate, endDate, categoryIds, sessionTypeIds, showActiveOnly), listener, callback);
    }

    @Override
    protected ResponseParser<GetClientServicesResponse> createParser()
    {
        return GetClientServicesParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/GetClientServices";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, ClientServicesQuery params)
    {
        return SoapRequestBuilder.buildClientServicesRequest(dataStore, params);
    }

}
