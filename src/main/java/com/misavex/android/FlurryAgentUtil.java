package com.misavex.android;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryAgentUtil {

    public static void start(Context context) {
        try {
            FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.onPageView();
        } catch (Exception e) {
            Log.e("aob_cd", e.getMessage(), e);
        }
    }

    public static void stop(Context context) {
        try {
            FlurryAgent.onEndSession(context);
        } catch (Exception e) {
            Log.e("aob_cd", e.getMessage(), e);
        }
    }

    public static void error(String error, String errorId, String errorMessage) {
        try {
            FlurryAgent.onError(errorId, errorMessage, error);
        } catch (Exception e) {
            Log.e("aob_cd", e.getMessage(), e);
        }
    }

    public static void event(String eventId, HashMap<String, String> params) {
        try {
            FlurryAgent.onEvent(eventId, params);
        } catch (Exception e) {
            Log.e("aob_cd", e.getMessage(), e);
        }
    }

}
