// Stand-in for the New Relic agent's JSONObjectInstrumentation (the agent is not served): init is
// new JSONObject.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
