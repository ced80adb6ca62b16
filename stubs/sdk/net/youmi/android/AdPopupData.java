// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

import android.content.Context;

class AdPopupData {

	String imageType;

	String imageUrl;

	void sendEvent(Context context, String eventType, int id) {
		AdLoader.sendStats(context, id, eventType);
	}

	String getImageType() {
		return imageType;
	}

	String getImageUrl() {
		return imageUrl;
	}
}
