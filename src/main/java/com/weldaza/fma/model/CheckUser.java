package com.weldaza.fma.model;

/**
 * Whether the app may run, and whether this version is deprecated or too old.
 */
public class CheckUser {

    private boolean enabled;
    private boolean versionDeprecated;
    private boolean versionObsolete;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVersionDeprecated() {
        return versionDeprecated;
    }

    public boolean isVersionObsolete() {
        return versionObsolete;
    }
}
