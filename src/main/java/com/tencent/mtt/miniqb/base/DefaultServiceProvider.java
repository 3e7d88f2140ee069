/*
 * Supplies services by id from the launcher's web view wrapper. Id 0 calls createSmttService with
 * byte 1 and id 1 calls createTbsStatManager. Any other id, or a null wrapper, yields null.
 */
package com.tencent.mtt.miniqb.base;

public class DefaultServiceProvider implements ValueProvider {

	@Override
	public Object get(int id) {
		
		Object service = null;
		
		MidPageWebViewWrapper wrapper = MiniQbLauncher.getInstance().getWebViewWrapper();
		if(wrapper == null)
			return service;
		
		switch(id) {
		
		case 0:
			
			service = wrapper.createSmttService((byte) 1);
			break;
			
		case 1:
			
			service = wrapper.createTbsStatManager();
			break;
			
		default:
			
			break;
		}
		
		return service;
	}

}
