/*
 * Forwards service ids to one static provider. setProvider ignores null, and lookups return null
 * until a provider is set.
 */
package com.tencent.mtt.miniqb.base;

public class ServiceLocator {
	
	private static ValueProvider provider = null;
	
	public static Object getService(int id) {
		
		return provider == null ? null : provider.get(id);
	}
	
	public static void setProvider(ValueProvider p) {
		
		if(p != null)
			provider = p;
	}
}
