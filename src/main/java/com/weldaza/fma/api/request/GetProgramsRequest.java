/*
 * Retrieves programs from the site service, optionally limited to online ones. The onlineOnly flag
 * is wrapped in a ProgramsQuery, which buildBody forwards to buildGetProgramsRequest with the data
 * store. The reply is parsed into a GetProgramsResponse, and success checking is left at the base
 * default.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.api.soap.request.parser.GetProgramsParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ProgramsQuery;

public class GetProgramsRequest extends SoapRequest<ProgramsQuery, GetProgramsResponse>
{
    public GetProgramsRequest(boolean onlineOnly, Response.ErrorListener listener, Response.Listener<GetProgramsResponse> callback)
    {
        super("/0_5/SiteService.asmx", new ProgramsQuery(onlineOnly), listener, callback);
    }

    @Override
    protected ResponseParser<GetProgramsResponse> createParser()
    {
        return GetProgramsParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/GetPrograms";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, ProgramsQuery params)
    {
        return SoapRequestBuilder.buildGetProgramsRequest(dataStore, params);
    }
}
