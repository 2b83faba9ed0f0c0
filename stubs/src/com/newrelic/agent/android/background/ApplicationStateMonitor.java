// Stand-in for the New Relic agent's ApplicationStateMonitor (the agent is not served): the screens
// report their starts and stops to it; it monitors nothing.
package com.newrelic.agent.android.background;

public class ApplicationStateMonitor {

    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void activityStarted() {
    }

    public void activityStopped() {
    }
}
