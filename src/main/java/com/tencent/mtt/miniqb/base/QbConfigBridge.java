/*
 * Singleton bridge that forwards config, statistics and request calls by reflection to the service
 * from ServiceLocator id 0, passing it the app Context once. Each public call goes through
 * invokeService, which first retries the lookup. Calls made before a provider is registered
 * therefore get null back from the service layer instead of failing. Getters type-check each
 * result and fall back to a default when the service is missing or returns another type.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.ReflectionUtils;
import com.tencent.mtt.miniqb.basemodule.config.AppContext;

import java.util.ArrayList;
import java.util.HashMap;

public class QbConfigBridge {
	
	private static QbConfigBridge instance = null;

	/**
	 * Zero-length array used only as the monitor for creating service.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Stays null until ServiceLocator returns a service; once set, it is not replaced.
	 */
	private Object service = null;
	
	/**
	 * Tries to resolve the service right away; if no provider exists yet, later calls retry.
	 */
	private QbConfigBridge() {
		
		ensureService();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized QbConfigBridge getInstance() {
		if (instance == null)
			instance = new QbConfigBridge();
		return instance;
	}
	
	/**
	 * Returns null while the service is unavailable, otherwise the raw reflective result, which
	 * callers type-check.
	 */
	private Object invokeService(String name, Class<?>[] paramClasses, Object...params) {
		
		ensureService();
		
		if (service != null)
			return ReflectionUtils.invokeInstance(service, name, paramClasses, params);
		else
			return null;
	}
	
	public void ensureService() {
        
		if (this.service == null) {
			
			// The second null check inside the lock stops two threads from both looking up and
			// initializing the service.
			synchronized (this.lock) {
				
			    if (this.service == null) {
			    	
			    	this.service = ServiceLocator.getService(0);
			    	
			    	// setContext is invoked once, right after the first successful lookup, with
			    	// the application context.
			    	if (this.service != null)
						ReflectionUtils.invokeInstance(this.service, "setContext", new Class<?>[]{ Context.class }, AppContext.getContext());
			    }
			}
	    }
	}
	
	public int getPreferenceInt(String key, int def) {
        
        // Null or empty keys skip the service and return def.
        if (TextUtils.isEmpty(key))
        	return def;
        
		Object ret = invokeService("getPreferenceInt", new Class<?>[] { String.class, int.class }, key, def);

		// A missing service or a non-Integer result also yields def.
		return ret instanceof Integer ? (Integer) ret : def;
	}

	public String getPreference(String key) {

        if (TextUtils.isEmpty(key))
        	return "";
        
		Object ret = invokeService("getPreference", new Class<?>[] { String.class }, key);

		return ret instanceof String ? (String) ret : "";
	}

	public ArrayList<String> getDomainList(int type) {

		ArrayList<String> list = new ArrayList<String>();
		
		Object ret = invokeService("getDomainList", new Class<?>[] { int.class }, type);

		// The elements are copied into a fresh list, so callers always get a non-null ArrayList
		// they may modify.
		if (ret instanceof ArrayList<?>) {
			
			try {
				
				list.addAll((ArrayList<String>) ret);
				
			} catch (Throwable e) {
				
			}
		}

		return list;
	}

	public void reportUserBehavior(String action, int count, boolean useTbs) {
		
		try {

			invokeService("userBehaviorStatistics", new Class<?>[] { String.class, int.class, boolean.class }, action, count, useTbs);

		} catch (Throwable e) {

		}
	}

	public void reportBeacon(String eventCode, boolean realTime, long totalTime, long costTime, HashMap<String, String> infoMap, boolean useTbs) {
		
		try {

			invokeService("statWithBeacon", new Class<?>[] { String.class, boolean.class, long.class, long.class, HashMap.class, boolean.class }, 
					eventCode, realTime, totalTime, costTime, infoMap, useTbs);

		} catch (Throwable e) {

		}
	}

	/**
	 * Returns true unless invokeService throws. With no service, invokeService returns null
	 * without throwing, so the result is still true.
	 */
	public boolean sendWupRequest(Object wupRequestBase, Object handler, byte[] data, Bundle bundle) {

		try {

			invokeService("sendWUPRequest", new Class<?>[] { Object.class, Object.class, byte[].class, Bundle.class }, 
					wupRequestBase, handler, data, bundle);

			return true;

		} catch (Throwable e) {

		}

		return false;
	}

	public byte[] getByteGuid() {
		
		Object ret = invokeService("getByteGuid", new Class<?>[] {}, new Object[] {});

		// Gives null, not an empty array, when the value is unavailable.
		return ret instanceof byte[] ? (byte[]) ret : null;
	}

	public void sendMultiWupRequest() {

		try {

			invokeService("doMultiWupRequest", new Class<?>[] {}, new Object[] {});

		} catch (Throwable e) {

		}
	}

	public String getQua2() {
		
		Object ret = invokeService("getQUA2", new Class<?>[] {}, new Object[] {});

		return ret instanceof String ? (String) ret : "";
	}

	public boolean isDebugEnv() {
		
		Object ret = invokeService("isDebugMiniQBEnv", new Class<?>[] {}, new Object[] {});

		return ret instanceof Boolean ? (Boolean) ret : false;
	}

	public ArrayList<String> getSocketServerList() {
		
		Object ret = invokeService("getSocketServerList", new Class<?>[] {}, new Object[] {});

		// Unlike getDomainList, this returns the service's own list or null, not a copy.
		return ret instanceof ArrayList<?> ? (ArrayList<String>) ret : null;
	}
}
