// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

import java.net.NetworkInterface;
import java.util.Collections;

class ConnectivityCheck {

	/**
	 * True when a network interface other than loopback is up.
	 */
	static boolean isConnected() throws Exception {
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (networkInterface.isUp() && !networkInterface.isLoopback()) {
				return true;
			}
		}
		return false;
	}
}
