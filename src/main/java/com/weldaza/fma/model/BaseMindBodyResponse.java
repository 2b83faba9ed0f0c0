/*
 * The status, error fields and paging counts shared by booking API results. Subclasses inherit
 * these fields and the success check, can override the user message resource, and can use the
 * null-tolerant date comparison when sorting their items.
 */
package com.weldaza.fma.model;

import com.weldaza.myfirstgym.R;

import java.util.Date;

/**
 * The fields every result of the booking API carries, ahead of its payload.
 */
public class BaseMindBodyResponse {

    private String status;
    private String errorCode;
    private String message;
    private String xmlDetail;
    /**
     * The three counts stay 0 until a parser sets them.
     */
    private int resultCount;
    private int currentPageIndex;
    private int totalPageCount;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getXmlDetail() {
        return xmlDetail;
    }

    public void setXmlDetail(String xmlDetail) {
        this.xmlDetail = xmlDetail;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    public boolean isSuccess() {
        // Case-sensitive exact match, so "success" or a null status counts as failure.
        return "Success".equals(status);
    }

    /**
     * The string resource that explains the server's error to the user; empty_message when the
     * error has none.
     */
    public int getHumanizedMessageResource() {
        // The base always returns empty_message; a subclass with error mappings overrides this.
        return R.string.empty_message;
    }

    /**
     * Orders dates ascending, with missing dates last.
     */
    protected static int compareDates(Date first, Date second) {
        // Any null date sorts after every real date.
        if (first == null || second == null) {
            // compareDates(null, d) gives 1 and compareDates(d, null) gives -1, so the null goes
            // last; two nulls give 0.
            return first == second ? 0 : (first == null ? 1 : -1);
        }
        return first.compareTo(second);
    }
}
