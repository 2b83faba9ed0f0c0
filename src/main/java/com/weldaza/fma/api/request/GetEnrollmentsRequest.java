/*
 * Retrieves enrollments from the class service for one date and a set of program ids. The program
 * ids arrive as one string rather than a list, and both values go into an EnrollmentQuery that
 * buildBody forwards with the data store. Success checking is switched on, and the reply is parsed
 * into a GetEnrollmentsResponse.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.api.soap.request.parser.GetEnrollmentsParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.EnrollmentQuery;

import java.util.Date;

public class GetEnrollmentsRequest extends SoapRequest<EnrollmentQuery, GetEnrollmentsResponse>
{
    /**
     * programIds is not split or checked here; the string reaches the query unchanged.
     */
    public GetEnrollmentsRequest(Date date, String programIds, Response.ErrorListener listener, Response.Listener<GetEnrollmentsResponse> callback)
    {
        super("/0_5/ClassService.asmx", new EnrollmentQuery(date, programIds), listener, callback);
        setCheckSuccess(true);
    }

    @Override
    protected ResponseParser<GetEnrollmentsResponse> createParser()
    {
        return GetEnrollmentsParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/GetEnrollments";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, EnrollmentQuery params)
    {
        return SoapRequestBuilder.buildEnrollmentsRequest(dataStore, params);
    }
}
