// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

class ImageUtil {

	/**
	 * The image at url, or null when the loading dialog was cancelled meanwhile.
	 */
	static Bitmap loadBitmap(String url, LoadingDialog loadingDialog) throws Exception {
		InputStream inputStream = new URL(url).openStream();
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			return loadingDialog != null && loadingDialog.isCancelled() ? null : bitmap;
		} finally {
			inputStream.close();
		}
	}
}
