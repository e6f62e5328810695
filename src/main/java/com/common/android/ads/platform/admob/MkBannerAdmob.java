/*
 * Manages one AdMob smart banner as a lazily created singleton. The banner sits in a
 * semi-transparent panel that is attached to adViewContainer. preload loads an ad on the UI
 * thread, with loadingCounter preventing overlapping requests. AdmobAdListener sets isLoad, then
 * either schedules a refresh after mRefreshInterval or a retry after mReloadInterval, and shows
 * the banner when asked to. Timer messages with code 60001 come back to preload, so the banner
 * keeps reloading. Activity pause and resume stop the timer and then restart it, keeping the time
 * left since the last request.
 */
package com.common.android.ads.platform.admob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.tools.AdsTools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MkBannerAdmob extends BaseBanner implements BaseBanner.BannerViewLifecycleCallback {

	private static MkBannerAdmob instance = null;
	private static String TAG = "MkBannerAdmob";
	private AdmobAdListener admobAdListener = new AdmobAdListener();
	private com.google.android.gms.ads.AdView admobView;
	
	/**
	 * -1 means no request has been made, and onBannerViewResume then schedules nothing.
	 */
	private long lastRequestTime = -1;
	private boolean bannerViewPaused = false;
	
	protected MkBannerAdmob(Context mContext) {
		super(mContext);
		initReloadHandler();
		initBanner();
	}

	public static MkBannerAdmob getInstance(Context mContext) {
		if (null == instance) {
			instance = new MkBannerAdmob(mContext);
		}
		return instance;
	}

	/**
	 * Replaces admobView with a freshly configured AdView, then empties the panel and detaches it
	 * from its parent, so the next show attaches both again.
	 */
	private void createNewAdview() {
		admobView = new com.google.android.gms.ads.AdView(context);
		String adid;
		if(AdsTools.isTablet(context)){
			adid= AdsTools.getMetaData(context, "Pad Banner");
		}else{
			adid= AdsTools.getMetaData(context, "Phone Banner");
		}
		setAdId(adid);
		admobView.setAdUnitId(adid);
		admobView.setAdSize(AdSize.SMART_BANNER);
		admobView.setAdListener(admobAdListener);
		if (null != adViewPanel) {
			adViewPanel.removeAllViews();
			if (null != adViewPanel.getParent()) {
				ViewGroup viewgrp = (ViewGroup) adViewPanel.getParent();
				viewgrp.removeView(adViewPanel);
			}
		}
	}

	@Override
	protected void initBanner() {
		admobView = new com.google.android.gms.ads.AdView(context);
		String adid;
		if(AdsTools.isTablet(context)){
			adid= AdsTools.getMetaData(context, "Pad Banner");
		}else{
			adid= AdsTools.getMetaData(context, "Phone Banner");
		}
		
		setAdId(adid);
		admobView.setAdUnitId(adid);
		admobView.setAdSize(AdSize.SMART_BANNER);
		admobView.setAdListener(admobAdListener);
		// The default layout sits at the bottom centre; setLayout replaces it.
		adViewLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER);
		// An existing panel is reused, so repeated init does not create duplicates.
		if (null == adViewPanel) {
			adViewPanel = new RelativeLayout(context);

		}
		adViewPanel.setBackgroundColor(Color.BLACK);
		// Alpha 128 of 255 leaves the black background about half opaque.
		adViewPanel.getBackground().setAlpha(128);
		// Stays hidden until show confirms a loaded ad.
		adViewPanel.setVisibility(View.INVISIBLE);
	}

	@Override
	public void preload() {
		// A positive count means a request is in flight. It is incremented before loadAd and
		// decremented in onAdLoaded, in onAdFailedToLoad or in the catch block.
		if (loadingCounter <= 0) {
			if (isDebug) {
				Log.i(TAG, "JavaLog banner admob preload()");
			}
			// Cancels any pending reload, so a scheduled timer cannot fire a second request.
			cancelReloadTimer();
			synchronized (this) {
				if (context instanceof Activity) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (admobView == null) {
								initBanner();
							}
							// show and setVisible do nothing until this new request loads.
							isLoad =false ;
							loadingCounter++;
							lastRequestTime = System.currentTimeMillis();
							AdRequest adRequest = new AdRequest.Builder().build();
							try{
								Log.d(TAG,"Send an adx banner ads URL requesting<--->");
								admobView.loadAd(adRequest);
							}catch(Exception e){
								if(null != adsListener){
									adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_INVALID_STATE);
								}
								loadingCounter--;
								resetReloadTimer(mReloadInterval);
							}
							adsActionAnalystics("ads", "request", "banner");
						}
					});
				}
			}
		}
	}

	@Override
	public void show() {
		isActive = true;
		// Remembers the request, so onAdLoaded shows the banner later if it is not loaded yet.
		bNeedShow = true;
		if (isLoad()) {
			if (isDebug) {
				Log.i(TAG, "JavaLog show Banner Ads.");
			}
			synchronized (this) {
				if (context != null && context instanceof Activity) {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The first show attaches the AdView to the panel and the panel to the
							// container. Later shows only make the panel visible.
							if (null != admobView
									&& admobView.getParent() == null) {
								if (null != adViewPanel) {
									adViewPanel
											.setLayoutParams(adViewLayoutParams);
									adViewPanel.addView(admobView);
									adViewContainer.addView(adViewPanel);

									if (isLoad()) {
										adViewPanel
												.setVisibility(View.VISIBLE);
										if (adsListener != null) {
											adsListener
													.onAdsExpanded(AdType.AdTypeBannerAds);
										}
										// An impression is counted only on the attaching path, not
										// when an attached banner is merely made visible again.
										adsActionAnalystics("ads", "impression", "banner");
									}
								}
							} else if (null != admobView
									&& null != adViewPanel) {
								if (isLoad()) {
									adViewPanel.setVisibility(View.VISIBLE);
									if (adsListener != null) {
										adsListener
												.onAdsExpanded(AdType.AdTypeBannerAds);
									}
									
								}
							}
						}
					});

					// Cleared as soon as the task is posted, before it has run on the UI thread.
					bNeedShow = false;
				}
			}
		}
	}

	@Override
	public void destory() {
		// remove runs while context is still set, because it needs the Activity to post its UI
		// work.
		remove();
		context = null;
		// Clearing the singleton makes the next getInstance build a new banner.
		instance = null;
		if(admobView!=null){
			admobView.destroy();
		}
		cancelReloadTimer();
	}

	@Override
	public void remove() {

		isAutoShow = false;
		isActive = false;
		bNeedShow = false;
		// Reset so the next preload is not blocked by a pending request.
		loadingCounter  = 0;
		if (isDebug) {
			Log.i(TAG, "JavaLog remove Banner Ads.");
		}
		synchronized (this) {
			// Acts only when the AdView is attached. The collapsed callback fires right away,
			// before the posted detach runs.
			if (null != admobView && admobView.getParent() != null && null != context) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null != adViewPanel) {
							adViewPanel.removeView(admobView);
							if (null != adViewPanel.getParent()) {
								adViewContainer.removeView(adViewPanel);
							}
						}
					}
				});
				if (isDebug) {
					Log.i(TAG, "JavaLog onBannerCollapsed.");
				}

				if (adsListener != null) {
					adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
				}
			}
		}
	}

	@Override
	public void setVisible(boolean bVisible) {
		if (isDebug) {
			Log.i(TAG, "JavaLog set Banner Ads visible. visibiliy = "
					+ bVisible);
		}
		isActive = bVisible;
		if (!bVisible) {
			// Hiding also turns off auto-show, so a refresh does not bring the banner back;
			// showing again does not turn it back on.
			isAutoShow = bVisible;
		}
		if (isLoad()) {
			synchronized (this) {
				// Hidden panels use GONE, so they take no layout space.
				final int visibility = bVisible ? View.VISIBLE : View.GONE;
				if (null != admobView && context != null) {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (null != adViewPanel) {
								adViewPanel.setVisibility(visibility);
							}

						}
					});
				}
			}
		}
	}

	@Override
	public void setLayout(FrameLayout.LayoutParams layout) {
		if ((context instanceof Activity) && null != layout) {
			adViewLayoutParams = layout;
			// Width is forced to fill the parent, which overwrites the caller's own LayoutParams
			// object.
			adViewLayoutParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (null != adViewPanel) {
						adViewPanel.setLayoutParams(adViewLayoutParams);
					}
				}
			});
		}
	}

	private class AdmobAdListener extends AdListener {

		public AdmobAdListener() {

		}
		
		@Override
		public void onAdClosed() {
			super.onAdClosed();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			
			// Matches the increment made in preload.
			loadingCounter--;
			
			if (isDebug) {
				Log.i(TAG, "JavaLog onBannerFailed errorCode = " + (errorCode));
			}
			if(null != adsListener){
				Log.d(TAG,"Banner ad failed to load.");
				adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
			}
			// context is null after destory, so a destroyed banner schedules no retry.
			if(null!=context)
			{
				resetReloadTimer(mReloadInterval);
			}
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			 if (isDebug) {
				 Log.i(TAG, "JavaLog onBannerClicked."); 
			 }		
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			loadingCounter--;

			isLoad = true;
			if (isDebug) {
				Log.i(TAG, "JavaLog  onBannerLoaded and will be refreshed after " + 
						mRefreshInterval + " ms");
			}
			// Schedules the periodic refresh, which comes back to preload through message 60001.
			resetReloadTimer(mRefreshInterval);

			if (null != adsListener) {
				adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
			}
			adsActionAnalystics("ads", "load", "banner");
			// Shows when a show call came in during loading, or when auto-show is on.
			if (bNeedShow) {
				show();
			} else if (isAutoShow) {
				show();
			} 
		}
	}

	@Override
	public View getAdView() {
		return this.adViewPanel;
	}
	
	@Override
	public void onBannerViewPause(Activity act) {
		// Reacts only to the Activity that hosts this banner.
		if(null!=context && context==act)
		{
			if(admobView!=null){
				admobView.pause();
				bannerViewPaused = true;
				Log.d(TAG, "Admob banner view pause.<----> cancel running timer!");
				// With no timer pending, nothing reloads while paused.
				cancelReloadTimer();
			}
		}
	}

	@Override
	public void onBannerViewResume(Activity act) {
		
		if(null!=context && context==act)
		{
			if(admobView!=null){
				Log.d(TAG, "Admob banner view resume.<---->");
				admobView.resume();
				bannerViewPaused = false;
				// A load in flight will schedule its own next timer when its callback runs.
				if(loadingCounter>0){
					Log.d(TAG, "Admob banner is loading,skiped the resume logic...");
				}else if(lastRequestTime>-1){
					long now = System.currentTimeMillis();
					long diff = now - lastRequestTime;
					// With mRefreshInterval = 30000: a request 35000 ms ago preloads now, and one
					// 20000 ms ago reloads after 30000 − 20000 = 10000 ms.
					if(diff>=mRefreshInterval){
						Log.d(TAG, "Admob banner view resumed after a long time (> "+mRefreshInterval+" ms),preload ad immediately!");
						preload();
					}else{
						long resume_after = (mRefreshInterval - diff);
						Log.d(TAG, "Admob banner view resumed,ad will be loaded after "+resume_after+" ms");
						resetReloadTimer((int)resume_after);
					}
				}
			}
		}
	}

	@Override
	public void onBannerViewDestory(Activity act) {
		// not implemented
	}

	private void initReloadHandler() {
		if (mReloadHandler == null) {
			mReloadHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Only messages with code 60001 start a preload; all others are ignored.
					if (msg.what == 60001) {
						preload();
					}

				}
			};
		}
	}
}
