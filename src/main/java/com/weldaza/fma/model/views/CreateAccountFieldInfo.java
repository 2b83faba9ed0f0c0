/*
 * Pairs the int label and hint of one create-account field with its request parameter name and the
 * text the user entered; the createaccount validators read that text through getValue.
 */
package com.weldaza.fma.model.views;

/**
 * The label, hint, request parameter name and entered value of one create-account field.
 */
public class CreateAccountFieldInfo {

    private int hint;
    private int label;
    private String parameterName;
    /**
     * Null until set; ValidateTextEmail and ValidateTextPassword reject null, while ValidateNull
     * accepts anything.
     */
    private String value;

    public int getHint() {
        return hint;
    }

    public void setHint(int hint) {
        this.hint = hint;
    }

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
