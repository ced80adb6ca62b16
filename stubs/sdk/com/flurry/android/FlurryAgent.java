// Stand-in for Flurry's analytics SDK, which no registry here serves: it logs each call and sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /**
     * The API key is ignored here. The real agent starts its session under that key.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession " + context.getClass().getName());
    }

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "setLogEnabled " + enabled);
    }

    public static void onPageView() {
        Log.d(TAG, "onPageView");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession " + context.getClass().getName());
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.d(TAG, "onError " + errorId + " : " + message + " : " + errorClass);
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "onEvent " + eventId + " " + parameters);
    }
}
