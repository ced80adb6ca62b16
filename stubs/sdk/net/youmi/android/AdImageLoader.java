// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

import android.content.Context;
import android.graphics.Bitmap;

class AdImageLoader implements Runnable {

	private final int id;

	private final String url;

	AdImageLoader(Context context, int id, String url) {
		this.id = id;
		this.url = url;
	}

	public void run() {
		try {
			Bitmap bitmap = ImageUtil.loadBitmap(url, null);
			Logger.info("ad " + id + " image loaded : " + (bitmap != null));
		} catch (Exception e) {
			Logger.logException(e.getMessage(), 190);
		}
	}
}
