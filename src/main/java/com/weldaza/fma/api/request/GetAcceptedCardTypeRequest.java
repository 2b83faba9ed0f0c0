/*
 * Fetches the card types a sale may accept through the sale service, delivering a
 * GetAcceptedCardTypeResponse to the callback and failures to the error listener. The request
 * takes no inputs of its own, so it passes the shared RequestSingleton as its query. The three
 * overrides supply the parser, the SOAP action string and the envelope body to the SoapRequest
 * base.
 */
package com.weldaza.fma.api.request;

import com.android.volley.Response;
import com.weldaza.fma.core.AppDataStore;
import com.weldaza.fma.model.GetAcceptedCardTypeResponse;
import com.weldaza.fma.api.soap.request.parser.GetAcceptedCardTypeParser;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.soap.request.SoapRequestBuilder.RequestSingleton;

public class GetAcceptedCardTypeRequest extends SoapRequest<RequestSingleton, GetAcceptedCardTypeResponse>
{
    public GetAcceptedCardTypeRequest(Response.ErrorListener listener, Response.Listener<GetAcceptedCardTypeResponse> callback)
    {
        super("/0_5/SaleService.asmx", RequestSingleton.getInstance(), listener, callback);
    }

    @Override
    protected ResponseParser<GetAcceptedCardTypeResponse> createParser()
    {
        return GetAcceptedCardTypeParser.instance();
    }

    @Override
    protected String getSoapAction()
    {
        return "http://clients.galrelor.com/api/0_5/GetAcceptedCardType";
    }

    @Override
    protected String buildBody(AppDataStore dataStore, RequestSingleton params)
    {
        return SoapRequestBuilder.buildAcceptedCardTypesRequest(dataStore);
    }
}
