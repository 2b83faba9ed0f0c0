/*
 * Carries the list of studio resources a response returns, beside the base response fields.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetResourcesResponse extends BaseMindBodyResponse {

    private List<Resource> resources;

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }
}
