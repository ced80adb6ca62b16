// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
// The ad network cannot be had here: it has no ad to give and takes no stats.
package net.youmi.android;

import android.content.Context;

class AdLoader {

	static AdResponse fetchAd(Context context, int width, int height) {
		Logger.info("no ad network, no ad for " + width + "x" + height);
		return null;
	}

	static AdPopup fetchPopup(Context context, int adId, String adKey, ClickAction openAction, LoadingDialog loadingDialog) {
		return new AdPopup();
	}

	static boolean sendStats(Context context, int adId, String events) {
		Logger.info("no ad network, stats not sent for ad " + adId + " : " + events);
		return false;
	}
}
