/*
 * An exception that can carry a user-facing message and details alongside the usual message and
 * cause. getMessage falls back to the details whenever no message was given.
 */
package com.weldaza.fma.exceptions;

public class UserMessageException extends Exception {
    /**
     * The platform line separator, read from the line.separator system property once, when the
     * class loads.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private String userMessage;
    private String details;

    public UserMessageException() { }

    public UserMessageException(String detailMessage) {
        super(detailMessage);
    }

    public UserMessageException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public UserMessageException(String detailMessage, Throwable throwable, String userMessage, String details) {
        super(detailMessage, throwable);
        this.userMessage = userMessage;
        this.details = details;
    }

    /**
     * Same as the four-argument constructor but with no cause.
     */
    public UserMessageException(String detailMessage, String userMessage, String details) {
        this(detailMessage, null, userMessage, details);
    }

    public String getUserMessage() {
        return userMessage;
    }

    public String getDetails() {
        return details;
    }

    /**
     * Returns the ordinary message when it is set and falls back to the details otherwise. For
     * example, new UserMessageException(null, "Try again", "timeout").getMessage() returns
     * "timeout", while the no-argument constructor yields null.
     */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        return ((message == null && details != null) ? details : message);
    }

}
