// Stand-in for the New Relic agent's ApplicationStateMonitor (the agent is not served): counts the
// started screens; the app is in the foreground while any is started.
package com.newrelic.agent.android.background;

public class ApplicationStateMonitor {

    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

    private int started;

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void activityStarted() {
        started++;
    }

    public synchronized void activityStopped() {
        if (started > 0) {
            started--;
        }
    }

    public synchronized boolean isForegrounded() {
        return started > 0;
    }
}
