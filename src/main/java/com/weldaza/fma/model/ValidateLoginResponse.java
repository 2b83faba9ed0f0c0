package com.weldaza.fma.model;

/**
 * The result of a login check: only its base fields are read.
 */
public class ValidateLoginResponse extends BaseMindBodyResponse {
}
