package com.misavex.android.ad;

import android.app.Activity;
import android.view.View;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;

/**
 * The ad banner: sets up the ad SDK and makes the banner view.
 */
public class Ad {

	/**
	 * Seconds between two ads.
	 */
	public static final int INTERVAL = 30;

	private final Activity activity;

	public Ad(Activity activity) {
		this.activity = activity;
	}

	/**
	 * INTERVAL goes to the SDK in seconds. AdConfig then reports the refresh interval as INTERVAL
	 * * 1000 ms.
	 */
	public View init() throws Exception {
		String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		AdManager.init("YOUR_AD_APP_ID", "YOUR_AD_APP_SECRET", INTERVAL, false, versionName);
		return new AdView(activity);
	}
}
