package com.evlabex.tencent.common.receiver;

import android.content.Intent;

/**
 * Callback that receives an {@link Intent}.
 */
public interface IntentCallback {

	/**
	 * Has one method, so a lambda or method reference can implement it.
	 */
	public void handleIntent(Intent intent);

}
