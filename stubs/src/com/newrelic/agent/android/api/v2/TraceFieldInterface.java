// Stand-in for the New Relic agent's TraceFieldInterface (the agent is not served): a class that
// holds the trace the agent hands it.
package com.newrelic.agent.android.api.v2;

import com.newrelic.agent.android.tracing.Trace;

public interface TraceFieldInterface {

    void _nr_setTrace(Trace trace);
}
