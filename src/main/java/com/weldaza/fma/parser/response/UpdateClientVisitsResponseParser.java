/*
 * Turns an UpdateClientVisitsResult response into an UpdateClientVisitsResponse whose Visits
 * element is parsed as a list through VisitParser. The base-typed createResponse and handleElement
 * forward to typed versions. The cast in the bridge holds as long as newResponse returns an
 * UpdateClientVisitsResponse.
 */
package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.UpdateClientVisitsResponse;

import org.xmlpull.v1.XmlPullParser;

public class UpdateClientVisitsResponseParser extends ResponseParser {
    private static UpdateClientVisitsResponseParser INSTANCE = new UpdateClientVisitsResponseParser();

    @Override
    protected boolean handleElement(String tag, BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
        return handleElement(tag, (UpdateClientVisitsResponse) response, parser);
    }

    @Override
    protected BaseMindBodyResponse createResponse() {
        return newResponse();
    }

    public static UpdateClientVisitsResponseParser instance() {
        return INSTANCE;
    }

    protected UpdateClientVisitsResponse newResponse() {
        return new UpdateClientVisitsResponse();
    }

    /**
     * Returns true only after consuming Visits; any other tag gets false and is left unread.
     */
    protected boolean handleElement(String tag, UpdateClientVisitsResponse response, XmlPullParser parser)
            throws Exception {
        boolean handled = true;
        if (tag.equals("Visits")) {
            response.setVisits(VisitParser.listParser().parseList(parser));
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public String getRootTag() {
        return "UpdateClientVisitsResult";
    }
}
