// Stand-in for the New Relic agent's Trace (the agent is not served): the app only keeps the
// reference the agent hands it through TraceFieldInterface, and the agent hands none here.
package com.newrelic.agent.android.tracing;

public class Trace {
}
