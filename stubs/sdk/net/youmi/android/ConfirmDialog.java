// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

class ConfirmDialog {

	/**
	 * Asks before the ad's image is opened.
	 */
	void show(final Context context, final AdData ad, String message, String ok, String cancel, Handler handler) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AdManager.openUrl(context, ad.getImageUrl());
			}
		}).setNegativeButton(cancel, null).show();
	}
}
