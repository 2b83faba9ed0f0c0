package com.weldaza.fma.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Intents for opening links and for starting the app afresh.
 */
public class IntentUtil {

    /**
     * An intent that opens url in the browser; an address without a scheme is taken as http.
     */
    public static Intent getViewUrlIntent(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Clears the task and starts the launcher activity again, so every screen is rebuilt (for
     * example in a newly chosen language). extras, when given, go with the launch intent.
     */
    public static void relaunchApp(Context context, Bundle extras) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }
}
