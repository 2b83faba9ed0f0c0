package com.weldaza.fma.model;

/**
 * An error the rewards service returned.
 */
public class PKVErrorCode {

    private String code;
    private String message;

    public enum PKVErrorCodes {
        PKVNotEnoughPointsError, PKVUnknownError
    }

    /**
     * The error's kind, from its code (the kind's name, in any case).
     */
    public PKVErrorCodes getCodeType() {
        for (PKVErrorCodes type : PKVErrorCodes.values()) {
            if (type.name().equalsIgnoreCase(code)) {
                return type;
            }
        }
        return PKVErrorCodes.PKVUnknownError;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
