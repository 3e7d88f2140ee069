package com.evlabex.tencent.base.broadcast.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.evlabex.tencent.common.receiver.IntentCallback;
import com.evlabex.tencent.context.ContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the phone-state, headset-plug and media-button broadcasts to its listeners. The receiver
 * is registered on the process context while at least one listener is added.
 */
public class MediaEventDispatcher extends BroadcastReceiver {
	private static MediaEventDispatcher instance = null;

	private final List<IntentCallback> listeners = new ArrayList<IntentCallback>();
	private Context registeredContext = null;

	public static synchronized MediaEventDispatcher getInstance() {
		if (instance == null) {
			instance = new MediaEventDispatcher();
		}
		return instance;
	}

	public synchronized void addListener(IntentCallback listener) {
		if (listener == null || listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		Context context = ContextHolder.getContext();
		if (registeredContext == null && context != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			filter.addAction(Intent.ACTION_MEDIA_BUTTON);
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
			context.registerReceiver(this, filter);
			registeredContext = context;
		}
	}

	public synchronized void removeListener(IntentCallback listener) {
		listeners.remove(listener);
		if (listeners.isEmpty() && registeredContext != null) {
			try {
				registeredContext.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
			}
			registeredContext = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		List<IntentCallback> copy;
		synchronized (this) {
			copy = new ArrayList<IntentCallback>(listeners);
		}
		for (IntentCallback listener : copy) {
			listener.handleIntent(intent);
		}
	}
}
