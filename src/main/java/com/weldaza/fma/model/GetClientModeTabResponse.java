/*
 * Carries the list of studio-defined schedule tabs a response returns, beside the base response
 * fields.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetClientModeTabResponse extends BaseMindBodyResponse {

    private List<MBOTab> mboTabs;

    public List<MBOTab> getMboTabs() {
        return mboTabs;
    }

    public void setMboTabs(List<MBOTab> mboTabs) {
        this.mboTabs = mboTabs;
    }
}
