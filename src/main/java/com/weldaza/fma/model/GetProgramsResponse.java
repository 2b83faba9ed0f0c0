/*
 * Carries the list of programs a response returns, beside the base response fields.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetProgramsResponse extends BaseMindBodyResponse {

    private List<Program> programs;

    public List<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }
}
