// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

/**
 * The banner. While attached to a window it asks AdManager for an ad and asks again after the delay
 * that AdManager returns; a click goes to AdManager.
 */
public class AdView extends TextView {

	private final Handler handler = new Handler();

	private final Runnable request = new Runnable() {
		public void run() {
			handler.postDelayed(this, AdManager.requestAd(getContext(), AdView.this));
		}
	};

	public AdView(Context context) {
		super(context);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AdManager.handleClick(getContext(), 0, 0, handler);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.post(request);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(request);
		super.onDetachedFromWindow();
	}

	int getAdW() {
		return getWidth();
	}

	int getAdH() {
		return getHeight();
	}

	void OnAdLoad() {
		Logger.info("ad loaded");
	}

	void ConnectFaild() {
		Logger.warn("ad connection failed");
	}

	/**
	 * Shows the ad's image address, or nothing without an ad.
	 */
	void displayAd(AdData ad) {
		setText(ad == null ? "" : ad.getImageUrl());
	}
}
