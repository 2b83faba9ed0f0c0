/*
 * Requests bookable appointment items for one session type, a list of staff and a date range. The
 * four values travel in a BookableItemsQuery, which buildBody forwards to the builder along with
 * the data store. Success checking is switched on in the constructor, and GetBookableItemsParser
 * turns the reply into a GetBookableItemsResponse.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.api.soap.request.parser.GetBookableItemsParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.BookableItemsQuery;

import java.util.Date;
import java.util.List;

public class GetBookableItemsRequest extends SoapRequest<BookableItemsQuery, GetBookableItemsResponse>
{
    public GetBookableItemsRequest(Integer sessionTypeId, List<Staff> staffList, Date startDate, Date endDate, Response.ErrorListener listener, Response.Listener<GetBookableItemsResponse> callback)
    {
        super("/0_5/AppointmentService.asmx", new BookableItemsQuery(sessionTypeId, staffList, startDate, endDate), listener, callback);
        // Java requires super to run first, so this call comes after it and replaces whatever
        // success-check setting the base constructor left.
        setCheckSuccess(true);
    }

    @Override
    protected ResponseParser<GetBookableItemsResponse> createParser()
    {
        return GetBookableItemsParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/GetBookableItems";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, BookableItemsQuery params)
    {
        return SoapRequestBuilder.buildBookableItemsRequest(dataStore, params);
    }
}
