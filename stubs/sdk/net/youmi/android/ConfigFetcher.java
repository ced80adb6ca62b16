// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

import android.content.Context;

class ConfigFetcher {

	/**
	 * There is no config server: the config set by AdManager.init stays.
	 */
	void fetch(Context context) {
		Logger.info("no ad config server, keeping the local config");
	}
}
