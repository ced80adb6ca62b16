// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

import android.util.Log;

class Logger {

	private static final String TAG = "AdManager";

	static void info(String message) {
		Log.i(TAG, message);
	}

	static void warn(String message) {
		Log.w(TAG, message);
	}

	static void error(String message) {
		Log.e(TAG, message);
	}

	static void logException(String message, int code) {
		Log.e(TAG, code + " : " + message);
	}
}
