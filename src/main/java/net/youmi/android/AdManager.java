/*
 * Decides when to fetch, show and refresh a banner ad, and routes taps on the shown ad to a
 * browser, an image dialog or a popup. All state is held in static fields shared by every caller.
 * requestAd is the entry point: it checks permissions, records activity time, refreshes config,
 * then either calls loadAd for a new ad or redisplays currentAd. Every path returns the delay in
 * milliseconds before the next request. loadAd hands a fetched ad to onAdLoaded, which replaces
 * currentAd, starts its image download and shows it. handleClick later acts on that same
 * currentAd.
 */
package net.youmi.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

public class AdManager {

	/**
	 * Set by onAdLoaded to the time of the last successful load, and moved 15000 ms later on a
	 * delayed response; both request throttling and the refresh delay are measured from it.
	 */
	static long lastLoadTime = 0;

	/**
	 * True while loadAd runs; requestAd only starts another load during that time once 60000 ms
	 * have passed since lastRequestTime.
	 */
	private static boolean waiting = false;

	private static long lastRequestTime = 0;

	private static boolean initFunc = false;

	static AdData currentAd = null;

	private static long lastTickTime = 0;

	/**
	 * Sum of gaps between updateActiveTime calls, counting only gaps shorter than activeTimeLimit.
	 */
	private static long activeTime = 0;

	/**
	 * Set at the start of a full request pass and cleared before it returns; a call that sees it
	 * set within 50000 ms of lastAttemptTime only redisplays the current ad.
	 */
	private static boolean needToRequest = false;

	private static long activeTimeLimit = 200000l;

	private static long lastAttemptTime = 0;

	static long getActiveTime() {
		return activeTime;
	}

	/**
	 * With refresh interval R, a due or overdue refresh gives 5000; otherwise the remaining time,
	 * halved when 20000 or more. For example, 30000 ms left gives 15000, 12000 ms left gives
	 * 12000, and any exception gives 10000.
	 */
	static long computeRefreshDelay(long now) {
		long retval = 10000l;
		try {
			long nextLoadTime = lastLoadTime + AdConfig.getRefreshInterval();
			if (now >= nextLoadTime)
				retval = 5000;
			else {
				retval = nextLoadTime - now;
				if (retval >= 20000)
					retval = retval / 2;
			}
		} catch (Exception e) {
		}
		return retval;
	}

	/**
	 * Without either permission, no request is made and the caller retries after 60000 ms.
	 */
	static long requestAd(Context context, AdView adv) {
		long retval = 60000;
		// Without either permission, no request is made and the caller retries after 60000 ms.
		if (context.checkCallingOrSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_DENIED) {
			Logger.error("Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />");
		} else if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_DENIED) {
			Logger.error("Cannot request an ad without READ_PHONE_STATE permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.READ_PHONE_STATE\" />");
		} else {
			long now = System.currentTimeMillis();
			updateActiveTime();
			if (needToRequest && (now - lastAttemptTime) < 50000) {
				showAd(adv);
				return computeRefreshDelay(now);
			}
			lastAttemptTime = now;
			needToRequest = true;
			// Config is refreshed on every full pass, before the throttling checks below read its
			// intervals.
			prefetchConfig(context);
			try {
				long timeSinceLastRequest = now - lastLoadTime;
				long timeout;
				// A new load needs the time since the last load to exceed both the minimum and the
				// regular request interval; otherwise the current ad is redisplayed. Note that
				// lastLoadTime of 0 passes both checks on the first call.
				if (timeSinceLastRequest > AdConfig.getMinRequestInterval()) {
					if (timeSinceLastRequest > AdConfig.getRequestInterval()) {
						if (true == waiting) {
							// Stats for the replaced ad are reported synchronously here, but on a
							// separate thread in the branch below.
							if (now - lastRequestTime >= 60000) {
								if (currentAd != null) {
									try {
										AdStatReporter reporter = new AdStatReporter();
										reporter.report(adv, currentAd);
									} catch (Exception e) {
										Logger.logException(e.getMessage(),303);
									}
								}
								timeout = loadAd(context, adv, now);
								needToRequest = false;
								return timeout;
							}
							showAd(adv);
							needToRequest = false;
							return computeRefreshDelay(now);
						}
						if (currentAd != null) {
							try {
								AdStatReporter reporter = new AdStatReporter();
								reporter.ad = currentAd;
								reporter.adView = adv;
								new Thread(reporter).start();
							} catch (Exception e) {
							}
						}
						timeout = loadAd(context, adv, now);
						needToRequest = false;
						return timeout;
					}
					showAd(adv);
					needToRequest = false;
					return computeRefreshDelay(now);
				}
				showAd(adv);
				needToRequest = false;
				return computeRefreshDelay(now);
			} catch (Exception e) {
				Logger.logException(e.getMessage(),186);
				needToRequest = false;
				return computeRefreshDelay(now);
			}
		}
		return retval;
	}

	/**
	 * now is used for the returned delay.
	 */
	static long loadAd(Context context, AdView adv, long now) {
		try {
			// Marked before the network call so that concurrent requestAd calls see a load in
			// progress.
			waiting = true;
			lastRequestTime = System.currentTimeMillis();
			try {
				AdResponse response = AdLoader.fetchAd(context, adv.getAdW(), adv.getAdH());
				if (response == null) {
					Logger.info("get ad failed");
					waiting = false;
					return computeRefreshDelay(now);
				}

				AdData ad;
				// A delayed response pushes the next allowed load 15000 ms later and tells the
				// view about a connect failure when it carries no ad; a non-delayed empty response
				// leaves the view untouched.
				if (response.isDelayed()) {
					lastLoadTime += 15000;
					ad = response.getAd();
					if (ad == null) {
						notifyConnectFailed(adv);
					} else {
						onAdLoaded(context, ad, adv);
					}
				} else {
					ad = response.getAd();
					if (ad != null) {
						onAdLoaded(context, ad, adv);
					}
				}
			} catch (Exception e) {
				Logger.logException(e.getMessage(),187);

			}

		} catch (Exception e) {
			Logger.logException(e.getMessage(),188);

		}
		// Reached after both success and caught exceptions, so waiting cannot stay true past this
		// method.
		waiting = false;
		return computeRefreshDelay(now);
	}

	static void prefetchConfig(Context context) {
		try {
			// Skipped in test mode or when no connection is available; failures are ignored.
			if(!AdUtil.isTestMode(context)) {
				if(ConnectivityCheck.isConnected() == true) {
					new ConfigFetcher().fetch(context);
				}
			}
		} catch (Exception e) {

		}

	}

	static void openUrl(Context context, String url) {
		try {
			context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
			return;
		} catch (Exception e) {
			Logger.logException(e.getMessage(), 185);
		}
	}

	static void reportEvent(Context context, String eventType, int id) {
		try {
			// Events go only to the popup data of the current ad; without it nothing is sent.
			if(currentAd != null) {
				AdData ad = currentAd;
				if(ad.popupData != null) {
					ad.popupData.sendEvent(context,eventType, id);
				}
			}
		} catch (Exception e) {
			Logger.logException(e.getMessage(), 189);
		}
	}

	static void onAdLoaded(Context context, AdData ad, AdView adv) {
		try {
			waiting = false;
			// The load time is updated even when ad is null, which still delays the next refresh.
			lastLoadTime = System.currentTimeMillis();
			if (ad != null) {
				currentAd = ad;
				int id = ad.getId();
				String url = ad.getImageUrl();
				// The ad is marked not yet displayed, and its image is fetched on a background
				// thread keyed by ad id and image URL.
				ad.displayed = false;
				try {
					Thread imageLoader = new Thread(new AdImageLoader(context, id, url));
					imageLoader.start();
				} catch (Exception e) {
					Logger.logException(e.getMessage(),180);
				}
				adv.OnAdLoad();
				showAd(adv);
			} else {
				Logger.warn(" load ad faild");
			}
		} catch (Exception e) {
			Logger.logException(e.getMessage(),181);
		}
	}

	private static void showAd(AdView adv) {
		if (adv != null) {
			try {
				// currentAd may still be null here; what the view does with that is up to
				// displayAd.
				adv.displayAd(currentAd);
			} catch (Exception e) {
				Logger.logException(e.getMessage(),184);
			}
		}
	}

	/**
	 * Returns true whenever a context and a current ad exist, whatever the click action does or
	 * whether it fails.
	 */
	static boolean handleClick(Context context, int position, int action,Handler handler) {
		boolean handled = false;
		try {
			if (context == null) {
				Logger.warn("context is null,click cancel");
				handled = false;
			} else if (currentAd == null) {
				Logger.warn("ad is null,click cancel");
				handled = false;
			} else {
				AdData ad = currentAd;
				if (ad.getClickAction() == ClickAction.OpenWithImage) {
					new ConfirmDialog().show(context,ad, "即将加载广告大图,是否继续?", "继续", "取消", handler);
				} else if (ad.getClickAction() == ClickAction.OpenWithBrower) {
					// The URL opens on every click, but the open task is started only on the first
					// one.
					if (ad.clicked == true) {
						openUrl(context, ad.clickUrl);
					} else {
						openUrl(context, ad.clickUrl);
						startOpenTask(context, ad.adId, ad.adKey, ad.openAction);
						ad.clicked = true;
					}
				} else if (ad.getClickAction() == ClickAction.OpenWithPopupBox) {
					try {
						LoadingDialog loadingDialog = new LoadingDialog();
						loadingDialog.show(context, handler, "加载中", "取消加载");
						// The popup is fetched only on the first click or when no popup data was
						// kept, so later clicks reuse the stored data.
						if (ad.clicked == false || ad.popupData == null) {
							AdPopup adPopup = AdLoader.fetchPopup(context, ad.adId, ad.adKey, ad.openAction,loadingDialog);
							ad.clicked = true;
							if (adPopup.getPopupData() != null) {
								ad.popupData = adPopup.getPopupData();
							}
						}

						// A cancelled loading dialog or missing popup data falls back to opening
						// the click URL directly, if one is set.
						if(ad.popupData != null && (!loadingDialog.isCancelled()))
						{
							Bitmap image = null;
							if(ad.popupData.getImageType() != null && ad.popupData.getImageUrl() != null){
								image = ImageUtil.loadBitmap(ad.popupData.getImageUrl(),loadingDialog);
							}
							PopupDisplayTask popup = new PopupDisplayTask(context,ad,handler,image,loadingDialog);
							try {
								handler.post(popup);
							}
							catch (Exception e) {
								Logger.logException(e.getMessage(),182);
							}
						}
						else if(ad.clickUrl != null && !ad.clickUrl.equals(""))
							{
							try {
								context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(ad.clickUrl)));
							} catch (Exception e) {
								Logger.error(e.getMessage());
							}
						}
						// Dismissed after either branch; an exception thrown earlier skips this
						// line and is caught below.
						loadingDialog.dismiss();
					} catch (Exception e) {
						Logger.logException(e.getMessage(),183);
					}
				}
				handled = true;
			}
		} catch (Exception e) {
		}
		return handled;
	}

	static boolean sendStats(Context context,int paramAdId, String events) {
		boolean status = false;
		try {
			// Any exception is swallowed and reported as false.
			status = AdLoader.sendStats(context, paramAdId,  events);
		} catch (Exception e) {
		}
		return status;
	}
	
	static boolean startOpenTask(Context context, int adId, String adKey, ClickAction openAction)
	  {
	    try
	    {
	    	Thread thd = new Thread(new AdOpenTask(context, adId, adKey, openAction));
			thd.start();
	    }
	    catch (Exception e)
	    {
	      
	    }
	    // Returns false whether or not the thread started.
	    return false;
	}
	 

	static void updateActiveTime() {
		try {
			long now = System.currentTimeMillis();
			long curTickTime = 0;
			// The first call adds 0. Ticks at 1000 and 61000 add 60000, while a gap of 250000 adds
			// nothing; lastTickTime still advances in both cases.
			if (lastTickTime > 0) {
				curTickTime = now - lastTickTime;
			}
			if (curTickTime < activeTimeLimit) {
				activeTime += curTickTime;
			}
			lastTickTime = now;
		} catch (Exception e) {
		}
	}

	private static void notifyConnectFailed(AdView adv) {
		if (adv != null) {
			try {
				// Failures in the view's callback are ignored.
				adv.ConnectFaild();
			} catch (Exception e) {
			}

		}
	}

	public static void init(String appId, String appSec, int interval,boolean isTestMode) {
		// Test mode and credentials are stored before logging, and the secret is masked in the
		// log.
		AdUtil.setTestMode(isTestMode);
		AdConfig.setAppId(appId);
		AdConfig.setAppSec(appSec);
		AdConfig.setRefreshSeconds(interval);
		Logger.info("current sdk version is acme android sdk 2.1");
		Logger.info("App ID is set to " + appId);
		Logger.info("App Sec is set to ******");
		Logger.info("Requesting fresh ads every " + interval + " seconds.");
	}

	/**
	 * 初始化广告
	 * 
	 * @param appId
	 *            :应用ID
	 * @param appSec
	 *            :应用密码
	 * @param interval
	 *            :默认填充间隔
	 * @param isTestMode
	 *            :true：开启测试模式。  false:关闭测试模式。
	 * @param version
	 *            :当前应用的版本号
	 */
	public static void init(String appId, String appSec, int interval,boolean isTestMode, String version) {
		// The app version is stored first, then the shared setup runs.
		AdConfig.setAppVersion(version);
		Logger.info("your app version is " + version);
		init(appId, appSec, interval,isTestMode);
	}
	
	/**
	 * 检查当前是否处于广告测试模试模式
	 */
	public static boolean isInTestMode(Context context){
		// A check of test mode also counts as activity for activeTime.
		updateActiveTime();
		return AdUtil.isTestMode(context);
	}  
	 

	 
}
