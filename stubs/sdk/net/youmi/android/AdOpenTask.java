// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

import android.content.Context;

class AdOpenTask implements Runnable {

	private final Context context;

	private final int adId;

	AdOpenTask(Context context, int adId, String adKey, ClickAction openAction) {
		this.context = context;
		this.adId = adId;
	}

	public void run() {
		AdManager.sendStats(context, adId, "open");
	}
}
