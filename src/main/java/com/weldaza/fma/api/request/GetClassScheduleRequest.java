/*
 * Retrieves class schedules from the class service for one schedule id across a start and end
 * date. The values are carried in a ClassScheduleQuery and turned into the envelope by
 * buildClassSchedulesRequest. Unlike several sibling requests, it never calls setCheckSuccess, so
 * it keeps the base class default.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.api.soap.request.parser.GetClassScheduleParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ClassScheduleQuery;

import java.util.Date;

public class GetClassScheduleRequest extends SoapRequest<ClassScheduleQuery, GetClassScheduleResponse>
{
    public GetClassScheduleRequest(Integer classScheduleId, Date startDate, Date endDate, Response.ErrorListener listener, Response.Listener<GetClassScheduleResponse> callback)
    {
        super("/0_5/ClassService.asmx", new ClassScheduleQuery(classScheduleId, startDate, endDate), listener, callback);
    }

    @Override
    protected ResponseParser<GetClassScheduleResponse> createParser()
    {
        return GetClassScheduleParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        // The action name is plural while the class name is singular; the action string is fixed
        // here and does not follow the class name.
        return "http://clients.galrelor.com/api/0_5/GetClassSchedules";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, ClassScheduleQuery params)
    {
        return SoapRequestBuilder.buildClassSchedulesRequest(dataStore, params);
    }
}
