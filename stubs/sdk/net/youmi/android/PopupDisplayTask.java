// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

class PopupDisplayTask implements Runnable {

	private final Context context;

	private final Bitmap image;

	PopupDisplayTask(Context context, AdData ad, Handler handler, Bitmap image, LoadingDialog loadingDialog) {
		this.context = context;
		this.image = image;
	}

	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (image != null) {
			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(image);
			builder.setView(imageView);
		}
		builder.setPositiveButton(android.R.string.ok, null).show();
	}
}
