/*
 * A process-wide singleton BroadcastReceiver turns the app install, replace and remove broadcasts
 * into numbered events for its listeners. register subscribes it once to the three actions for the
 * package scheme. unregister undoes that and also empties the listener list, so each user must add
 * its listener again. onReceive maps the action to an event id, packs the action and package name
 * into a Bundle, and calls the listeners from a snapshot of the list.
 */
package com.tencent.mtt.filereader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the app install, replace and remove broadcasts while a reader listens, and hands each
 * to the listeners as an event (the reader gets it as command 307).
 */
public class ReaderEventManager extends BroadcastReceiver {
	/** Event ids: the broadcast that was received. */
	public static final int EVENT_PACKAGE_ADDED = 1;
	public static final int EVENT_PACKAGE_REPLACED = 2;
	public static final int EVENT_PACKAGE_REMOVED = 3;

	private static ReaderEventManager instance = null;

	/**
	 * Listeners are kept in the order they were added, without duplicates, and guarded by this
	 * object's lock.
	 */
	private final List<EventListener> listeners = new ArrayList<EventListener>();
	/**
	 * Prevents a second registerReceiver call, and lets unregister skip the system call when
	 * nothing is registered.
	 */
	private boolean registered = false;

	public interface EventListener {
		void onEvent(int id, Bundle data);
	}

	public static synchronized ReaderEventManager getInstance() {
		if (instance == null) {
			instance = new ReaderEventManager();
		}
		return instance;
	}

	public synchronized void addListener(EventListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void register(Context context) {
		if (registered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, and a filter without a data scheme matches no
		// intent that has data, so none of them would arrive.
		filter.addDataScheme("package");
		context.registerReceiver(this, filter);
		registered = true;
	}

	/**
	 * Also drops the listeners, since each reader adds its own on the next register.
	 */
	public synchronized void unregister(Context context) {
		listeners.clear();
		if (registered) {
			registered = false;
			// unregisterReceiver throws IllegalArgumentException when this receiver is not
			// registered with the given context; that case is ignored.
			try {
				context.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int id;
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			id = EVENT_PACKAGE_ADDED;
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			id = EVENT_PACKAGE_REPLACED;
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			id = EVENT_PACKAGE_REMOVED;
		} else {
			return;
		}
		Bundle data = new Bundle();
		data.putString("action", action);
		// For a package: URI the scheme-specific part is the package name: package:a.b gives a.b.
		data.putString("packageName", intent.getData() == null ? null : intent.getData().getSchemeSpecificPart());
		List<EventListener> copy;
		// The listeners are copied under the lock and called outside it. A callback may then add a
		// listener or call unregister without a ConcurrentModificationException.
		synchronized (this) {
			copy = new ArrayList<EventListener>(listeners);
		}
		for (EventListener listener : copy) {
			listener.onEvent(id, data);
		}
	}
}
