// Stand-in for Umeng's analytics SDK, which no registry here serves: it logs each call and sends nothing.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getName());
    }

    public static void onError(Context context) {
        Log.d(TAG, "onError " + context.getClass().getName());
    }
}
