// Stand-in for part of the ad SDK (net.youmi.android), which no registry here serves: the plainest form that lets AdManager run.
package net.youmi.android;

class AdData {

	int adId;

	String adKey;

	String imageUrl;

	String clickUrl;

	boolean clicked;

	boolean displayed;

	ClickAction openAction;

	AdPopupData popupData;

	int getId() {
		return adId;
	}

	String getImageUrl() {
		return imageUrl;
	}

	ClickAction getClickAction() {
		return openAction;
	}
}
