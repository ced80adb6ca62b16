// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

class AdResponse {

	boolean delayed;

	AdData ad;

	boolean isDelayed() {
		return delayed;
	}

	AdData getAd() {
		return ad;
	}
}
