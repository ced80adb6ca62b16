// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

class AdStatReporter implements Runnable {

	AdData ad;

	AdView adView;

	public void run() {
		report(adView, ad);
	}

	void report(AdView adView, AdData ad) {
		AdManager.sendStats(adView.getContext(), ad.getId(), "display");
	}
}
