// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

public class AdConfig {

	private static String appId;

	private static String appSec;

	private static String appVersion;

	private static int refreshSeconds = 30;

	static void setAppId(String id) {
		appId = id;
	}

	static void setAppSec(String sec) {
		appSec = sec;
	}

	static void setAppVersion(String version) {
		appVersion = version;
	}

	static void setRefreshSeconds(int seconds) {
		refreshSeconds = seconds;
	}

	/**
	 * The refresh interval in ms.
	 */
	public static long getRefreshInterval() {
		return refreshSeconds * 1000l;
	}

	static long getRequestInterval() {
		return getRefreshInterval();
	}

	/**
	 * No two requests closer than this, in ms.
	 */
	static long getMinRequestInterval() {
		return 10000l;
	}
}
