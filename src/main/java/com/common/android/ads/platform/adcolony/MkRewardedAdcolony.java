/*
 * Wraps one AdColony rewarded-video zone as a lazily created singleton. Construction reads the app
 * and zone IDs from meta-data, configures the SDK with them and registers this object for reward
 * callbacks. preload asks AdColony for an ad on the UI thread, and the shared listener records the
 * result in isLoaded and bWaittingLoaded. On no fill, it schedules a retry through the reload
 * handler. show plays the stored ad only once it is loaded, and otherwise starts a load. After the
 * ad closes, a short delayed task clears the state and preloads the next ad.
 */
package com.common.android.ads.platform.adcolony;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;

public class MkRewardedAdcolony extends BaseInterstitial implements
		AdColonyRewardListener {
	private final String TAG = "MkRewardedAdcolony";
	private String appid = null;
	private String zoneid = null;
	protected AdColonyInterstitialListener listener;
	private AdColonyAdOptions ad_options;
	private AdColonyInterstitial ad;
	protected int request_times = 0;
	protected static final int MAX_REQUEST_TIMES = 3;
	protected boolean isSkipped;
	/**
	 * Built by the first getInstance call; later calls return it and ignore their Context
	 * argument.
	 */
	private static MkRewardedAdcolony instance = null;

	public static MkRewardedAdcolony getInstance(Context mContext) {
		if (null == instance) {
			instance = new MkRewardedAdcolony(mContext);
		}
		return instance;
	}

	private MkRewardedAdcolony(Context mContext) {
		super(mContext);
		// The reload handler exists before configuration, so the listener built there can schedule
		// retries at once.
		initReloadHandler();
		initInterstitial();
	}

	@Override
	public void initInterstitial() {
		adcolonyConfigure();
		// Rewards from AdColony are routed to onReward below.
		AdColony.setRewardListener(this);
	}

	@Override
	public void preload() {
		if (isDebug) {
			Log.i(TAG, "JavaLog Rewarded ads preload()");
		}
		synchronized (this) {
			// When the context is not an Activity, preload does nothing, because there is no UI
			// thread to post to.
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Stops a second request while one is pending; the flag is cleared only by
						// notifyRewardLoaded or onRequestNotFilled.
						if (!bWaittingLoaded) {
							// A held ad that has not expired suppresses the request and leaves all
							// flags unchanged.
							if (ad == null || ad.isExpired()) {
								bWaittingLoaded = true;
								AdColony.requestInterstitial(zoneid, listener);
								adsActionAnalystics("ads", "request", "rewarded");
							} 
						} else {
							Log.d(TAG,
									"preload is already started,waitting the task done");
						}
					}
				});
			}
		}
	}

	@Override
	public boolean isPreloaded() {
		return isLoaded;
	}

	@Override
	public boolean show() {
		if (isDebug) {
			Log.i(TAG, "Javalog show Rewarded ads");
		}
		// An ad already on screen counts as shown; it is not shown twice.
		if (isAdsShowing) {
			return true;
		}
		// Assumes the context is an Activity, since it is cast without a check.
		if (isPreloaded() && null != context) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (null != MkRewardedAdcolony.this.ad)
						MkRewardedAdcolony.this.ad.show();

				}
			});
			return true;
		} else {
			// Starts a load and returns false, so the caller knows nothing was shown.
			preload();
		}
		return false;
	}

	@Override
	public void setAutoShow(boolean isAuto) {
		isAutoShow = isAuto;
	}

	@Override
	public boolean isAutoShow() {
		return isAutoShow;
	}

	@Override
	public void onDestroy() {
	}

	private void adcolonyConfigure() {
		initListener();
		this.appid = AdsTools.getMetaData(context, "Rewarded AppID");

		String key;
		// Tablets and phones read different zone keys, so each device class can use its own zone.
		if(AdsTools.isTablet(context)){
			key = "Tablet_Rewarded_Zoneid";
		}else{
			key = "Phone_Rewarded_Zoneid";
		}
		this.zoneid = AdsTools.getMetaData(context, key);
		String adinfo = "Rewarded AppID:"+appid+";"+key+":"+zoneid;
		Log.d(TAG, "adcolony appid&zoneid:"+adinfo);
		this.setAdId(adinfo);
		AdColonyAppOptions appOptions = new AdColonyAppOptions();

		// Requires an Activity context, because of the cast.
		AdColony.configure((Activity) context, appOptions, appid, zoneid);

	}

	private void notifyRewawrdCollpose() {
		Handler handler = new Handler(Looper.getMainLooper());
		// Runs 300 ms later on the main thread. isLoaded is cleared before preload, so show cannot
		// replay the closed ad in between.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isDebug) {
					Log.i(TAG, "JavaLog: rewarded video collposed");
				}
				isAdsShowing = false;

				if (adsListener != null) {
					adsListener.onAdsCollapsed(AdType.AdTypeRewardedAds);
				}
				
				adsActionAnalystics("ads", "collapse", "rewarded");
				
				isLoaded = false;
				preload();

			}
		}, 300);
	}

	private void notifyRewardLoaded() {
		if (isDebug) {
			Log.i(TAG, "JavaLog onRewardedVideoLoadSuccess.");
		}
		if (adsListener != null) {
			// The listener runs before isLoaded becomes true, so calling isPreloaded from
			// onAdsLoaded still returns false.
			adsListener.onAdsLoaded(AdType.AdTypeRewardedAds);
		}
		adsActionAnalystics("ads", "load", "rewarded");
		isLoaded = true;
		bWaittingLoaded = false;
		cancelReloadTimer();
	}

	@Override
	public void onReward(AdColonyReward adColonyReward) {
		// Only successful rewards are forwarded, and they always report isSkipped as false.
		if(adColonyReward.success()){
			String name = adColonyReward.getRewardName();
			int amount = adColonyReward.getRewardAmount();
			if (isDebug) {
				Log.i(TAG, "JavaLog onRewarded.");
				Log.i(TAG, "JavaLog Reward name : " + name);
				Log.i(TAG, "JavaLog Reward amount : " + amount);
			}
			isSkipped = false;
			// Only listeners that implement AdsListenerWithRewarded receive the reward details.
			if (null != adsListener && adsListener instanceof AdsListenerWithRewarded) {
				((AdsListenerWithRewarded) adsListener).onRewarded(name,
						amount, isSkipped);
			}
			adsActionAnalystics("ads", "collapse", "rewarded");
		}
		
	}

	private void initReloadHandler() {
		if (mReloadHandler == null) {
			mReloadHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// 60004 is the code that onRequestNotFilled passes to resetReloadTimer.
					if (msg.what == 60004) {
						preload();
					}

				}
			};
		}
	}

	private void initListener() {
		// Built once and reused, so repeated configuration keeps the same callbacks.
		if (null == listener) {
			listener = new AdColonyInterstitialListener() {
				//fill in the ad successfully
				@Override
				public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
					// The ad is stored before the notification, so show can use it as soon as
					// listeners hear of the load.
					ad = adColonyInterstitial;
					notifyRewardLoaded();
				}
				
				//Detects failed interstitial ad requests
				@Override
				public void onRequestNotFilled(AdColonyZone zone) {
					isLoaded = false;
					bWaittingLoaded = false;
					if (isDebug) {
						Log.i(TAG,
								"JavaLog: rewarded video is not available with an error，will try to reload after 10s.");
					}
					if (adsListener != null) {
						adsListener.onAdsFailed(AdType.AdTypeRewardedAds,
								AdsErrorCode.UNSPECIFIED);
					}
					// Retries after mReloadInterval through message 60004, which the reload
					// handler turns into preload.
					resetReloadTimer(mReloadInterval, 60004);
				}

				@Override
				public void onOpened(AdColonyInterstitial ad) {
					if (isDebug) {
						Log.i(TAG, "JavaLog onRewardedVideoExpanded.");
					}
					if (adsListener != null) {
						adsListener.onAdsExpanded(AdType.AdTypeRewardedAds);
					}
				
					adsActionAnalystics("ads", "impression", "rewarded");
					// Cleared again by the delayed task that onClosed starts.
					isAdsShowing = true;
				}

				@Override
				public void onExpiring(AdColonyInterstitial ad) {
	
				}

				@Override
				public void onClosed(AdColonyInterstitial ad) {
					notifyRewawrdCollpose();
					
				}
				
			};
		}
	}

	

}
