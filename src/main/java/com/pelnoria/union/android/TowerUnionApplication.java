/*
 * Bootstraps the SDK when the host app process starts, and forwards application lifecycle events
 * to up to two listener objects whose class names come from manifest metadata. attachBaseContext
 * registers the application with TowerUnionSDK and initialises TowerUnionConfig. It then builds
 * the general and channel listeners by reflection and calls their attach hooks.
 * onConfigurationChanged and onCreate forward only to the listeners that were created. Android
 * calls attachBaseContext before onCreate, so the config is loaded by the time onCreate reads the
 * channel id for ad tracking.
 */
package com.pelnoria.union.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.pelnoria.union.android.callback.IApplicationListener;
import com.pelnoria.union.android.constant.BreakPointTag;
import com.pelnoria.union.android.util.AdsTrack;
import com.pelnoria.union.android.util.SDKTools;

public class TowerUnionApplication extends Application {

	private static final String PROXY_NAME = "TOWER_APPLICATION_PROXY_NAME";
	private static final String CHANNEL_PROXY_NAME = "TOWER_CHANNEL_APPLICATION_PROXY_NAME";

	private IApplicationListener listener;
	private IApplicationListener channelListener;

	/**
	 * getMywmParams returns this same LayoutParams object on every call, so a change made by one
	 * caller is seen by all others.
	 */
	private WindowManager.LayoutParams wmParams=new WindowManager.LayoutParams();
	
	private static final String DEFAULT_PKG_NAME = "com.pelnoria";
	private static final String DEFAULT_CHANNEL_PKG_NAME = "com.pelnoria.union.android.plugin";

	/**
	 * Reads the class name from metadata. A value starting with a dot is appended to
	 * DEFAULT_CHANNEL_PKG_NAME, so .Foo becomes DEFAULT_CHANNEL_PKG_NAME followed by .Foo; any
	 * other value is used as the full class name. Missing metadata or a reflection failure returns
	 * null, and every caller checks for null before forwarding.
	 */
	private IApplicationListener initChannelProxyApplication() {
		IApplicationListener listener = null;
		String proxyApplicationName = SDKTools.getMetaData(this, CHANNEL_PROXY_NAME);
		if (proxyApplicationName == null || SDKTools.isNullOrEmpty(proxyApplicationName)) {
			return listener;
		}
		String fullProxyPath = DEFAULT_CHANNEL_PKG_NAME + proxyApplicationName;
		if (!proxyApplicationName.startsWith(".")) {
			fullProxyPath = proxyApplicationName;
		}
		try {
			Class<?> clazz = Class.forName(fullProxyPath);
			// newInstance needs an accessible no-argument constructor. A class that does not
			// implement IApplicationListener fails this cast with a ClassCastException, which none
			// of these catches handle.
			listener = (IApplicationListener) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return listener;
	}

	/**
	 * Resolves the name the same way as initChannelProxyApplication, but a relative name gets
	 * DEFAULT_PKG_NAME as its prefix instead.
	 */
	private IApplicationListener initProxyApplication() {
		IApplicationListener listener = null;
		String proxyApplicationName = SDKTools.getMetaData(this, PROXY_NAME);
		if (proxyApplicationName == null || SDKTools.isNullOrEmpty(proxyApplicationName)) {
			return listener;
		}
		String fullProxyPath = DEFAULT_PKG_NAME + proxyApplicationName;
		if (!proxyApplicationName.startsWith(".")) {
			fullProxyPath = proxyApplicationName;
		}
		try {
			Class<?> clazz = Class.forName(fullProxyPath);
			listener = (IApplicationListener) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return listener;
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		TowerUnionSDK.getInstance().setApplication(this);
		// Config init runs before the proxies are built and before onCreate, which reads the
		// channel id from it.
		TowerUnionConfig.getInstance().init(base);
		listener = initProxyApplication();
		channelListener = initChannelProxyApplication();
		if (listener != null) {
			listener.onProxyAttachBaseContext(base);
		}
		if (channelListener != null) {
			channelListener.onProxyAttachBaseContext(base);
		}
	}

	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (listener != null) {
			listener.onProxyConfigurationChanged(newConfig);
		}
		if (channelListener != null) {
			channelListener.onProxyConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The launch point is sent before either listener's onProxyCreate runs.
		TowerUnionSDK.getInstance().sendDevicePoint(this, BreakPointTag.LAUNCH);
		if (listener != null) {
			listener.onProxyCreate();
		}
		if (channelListener != null) {
			channelListener.onProxyCreate();
		}

		AdsTrack.getInstance().init(TowerUnionConfig.getInstance().getChannelId(), this);
		AdsTrack.getInstance().onAppLaunch();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
}
