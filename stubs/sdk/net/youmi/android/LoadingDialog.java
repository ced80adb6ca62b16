// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

class LoadingDialog {

	private ProgressDialog dialog;

	private boolean cancelled = false;

	void show(Context context, Handler handler, String message, String cancelText) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				cancelled = true;
			}
		});
		dialog.show();
	}

	boolean isCancelled() {
		return cancelled;
	}

	void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
