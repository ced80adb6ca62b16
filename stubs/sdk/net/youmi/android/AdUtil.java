// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

import android.content.Context;

class AdUtil {

	private static boolean testMode = false;

	static void setTestMode(boolean isTestMode) {
		testMode = isTestMode;
	}

	static boolean isTestMode(Context context) {
		return testMode;
	}
}
