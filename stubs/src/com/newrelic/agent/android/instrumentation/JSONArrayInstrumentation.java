// Stand-in for the New Relic agent's JSONArrayInstrumentation (the agent is not served): init is
// new JSONArray.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public final class JSONArrayInstrumentation {

    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }
}
