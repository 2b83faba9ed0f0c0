/*
 * Fetches classes from the class service in three ways: by class schedule id on a single date, by
 * class description id over a range, or by a string of program ids over a range. Each constructor
 * builds a differently shaped ClassQuery and sets two flags, which createParser passes to
 * GetClassesParser. All three constructors turn on success checking and share one SOAP action and
 * body builder.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.api.soap.request.parser.GetClassesParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.ClassQuery;

import java.util.Date;

public class GetClassesRequest2 extends SoapRequest<ClassQuery, GetClassesResponse>
{
    /**
     * Stays true except in the schedule-id constructor, which clears it.
     */
    private boolean applyFilter = true;
    /**
     * Set from availableOnly by the description and program constructors; the schedule-id path
     * leaves it false.
     */
    private boolean requireAvailable = false;

    /**
     * This constructor is for getting a list of classes by class schedule Id (Class Ids)
     */
    public GetClassesRequest2(Integer classScheduleId, Date startDate, Response.ErrorListener listener, Response.Listener<GetClassesResponse> callback)
    {
        // startDate fills both date slots, so the query spans a single date; the id goes in as a
        // class schedule id rather than a description id.
        super("/0_5/ClassService.asmx", new ClassQuery(startDate, startDate, classScheduleId, false), listener, callback);
        applyFilter = false;
        setCheckSuccess(true);
    }

    /**
     * This constructor is for getting a list of classes by class description Id (class type)
     */
    public GetClassesRequest2(boolean availableOnly, boolean allowStaffNameSearch, Date startDate, Date endDate, Integer classDescriptionId, Response.ErrorListener listener, Response.Listener<GetClassesResponse> callback)
    {
        super("/0_5/ClassService.asmx", new ClassQuery(classDescriptionId, startDate, endDate, allowStaffNameSearch), listener, callback);
        requireAvailable = availableOnly;
        setCheckSuccess(true);
    }

    /**
     * This constructor is for getting a list of classes by program Id (program types)
     */
    public GetClassesRequest2(boolean availableOnly, boolean allowStaffNameSearch, Date startDate, Date endDate, String classProgramIds, Response.ErrorListener listener, Response.Listener<GetClassesResponse> callback)
    {
        // Uses the seven-argument ClassQuery form, with two nulls and true ahead of the dates; the
        // program ids travel as a single string, not a list.
        super("/0_5/ClassService.asmx", new ClassQuery(null, null, true, startDate, endDate, classProgramIds, allowStaffNameSearch), listener, callback);
        requireAvailable = availableOnly;
        setCheckSuccess(true);
    }

    @Override
    protected ResponseParser<GetClassesResponse> createParser()
    {
        // Reads the flags at call time. Java runs field initializers only after super returns, so
        // a call made during the base constructor would see applyFilter as false, not true.
        return GetClassesParser.instance(applyFilter, requireAvailable);
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/GetClasses";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, ClassQuery params)
    {
        return SoapRequestBuilder.buildGetClassesRequest(dataStore, params);
    }
}
