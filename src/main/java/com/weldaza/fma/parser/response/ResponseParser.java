package com.weldaza.fma.parser.response;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads one result element (the root tag) into a response: the base fields every result carries
 * are read here, the rest is offered to {@link #handleElement} and skipped when it declines.
 */
public abstract class ResponseParser<R extends BaseMindBodyResponse> {

    protected abstract R createResponse();

    public abstract String getRootTag();

    /**
     * Returns true when the child was consumed through its end tag, false to have it skipped.
     */
    protected abstract boolean handleElement(String tag, R response, XmlPullParser parser) throws Exception;

    @SuppressWarnings("unchecked")
    public Class<R> getResponseClass() {
        return (Class<R>) createResponse().getClass();
    }

    /**
     * Entered on the root start tag; leaves the cursor on its end tag.
     */
    public R parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, getRootTag());
        R response = createResponse();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tag = parser.getName();
            if (!readBaseField(tag, response, parser) && !handleElement(tag, response, parser)) {
                ElementParser.skipElement(parser);
            }
        }
        return response;
    }

    private boolean readBaseField(String tag, R response, XmlPullParser parser) throws Exception {
        if (tag.equals("Status")) {
            response.setStatus(ElementParser.readString(parser).trim());
        } else if (tag.equals("ErrorCode")) {
            response.setErrorCode(ElementParser.readString(parser).trim());
        } else if (tag.equals("Message")) {
            response.setMessage(ElementParser.readString(parser));
        } else if (tag.equals("XMLDetail")) {
            response.setXmlDetail(ElementParser.readString(parser).trim());
        } else if (tag.equals("ResultCount")) {
            response.setResultCount(ElementParser.parseInt(ElementParser.readString(parser)));
        } else if (tag.equals("CurrentPageIndex")) {
            response.setCurrentPageIndex(ElementParser.parseInt(ElementParser.readString(parser)));
        } else if (tag.equals("TotalPageCount")) {
            response.setTotalPageCount(ElementParser.parseInt(ElementParser.readString(parser)));
        } else {
            return false;
        }
        return true;
    }
}
