/*
 * Reads a GetBookableItemsResult through the base ResponseParser's hooks, storing the schedule
 * items parsed from its ScheduleItems element on a new response.
 */
package com.weldaza.fma.api.soap.request.parser;

import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.parser.response.ResponseParser;
import com.weldaza.fma.parser.response.ScheduleItemParser;

import org.xmlpull.v1.XmlPullParser;

public class GetBookableItemsParser extends ResponseParser<GetBookableItemsResponse> {
    /**
     * The same instance is returned to every caller; it keeps no per-parse state.
     */
    private static GetBookableItemsParser INSTANCE = new GetBookableItemsParser();

    public static GetBookableItemsParser instance() {
        return INSTANCE;
    }

    @Override
    protected GetBookableItemsResponse createResponse() {
        return new GetBookableItemsResponse();
    }

    @Override
    public String getRootTag() {
        return "GetBookableItemsResult";
    }

    @Override
    protected boolean handleElement(String tag, GetBookableItemsResponse response, XmlPullParser parser) throws Exception {
        if (tag.equals("ScheduleItems")) {
            // All schedule items are kept, in document order, with no filtering.
            response.setScheduleItems(ScheduleItemParser.listParser().parseList(parser));
            return true;
        }
        // Tags other than ScheduleItems return false for the base parser.
        return false;
    }
}
