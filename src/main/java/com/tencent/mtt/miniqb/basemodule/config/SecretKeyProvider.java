/*
 * Builds a hex string from the GUID bytes that QbConfigBridge supplies and caches it in one shared
 * instance, which the first getInstance call creates.
 */
package com.tencent.mtt.miniqb.basemodule.config;

import android.text.TextUtils;

import com.evlabex.tencent.common.utils.DigestUtils;
import com.tencent.mtt.miniqb.base.QbConfigBridge;

public class SecretKeyProvider {
	public static SecretKeyProvider instance = null;

	boolean loaded = false;

	private String key = null;

	private SecretKeyProvider() {

	}

	public static SecretKeyProvider getInstance() {
		if (instance == null) {
			instance = new SecretKeyProvider();
		}
		
		return instance;
	}

	public String getKey() {
		// Recompute the key when it is missing or not in the expected form
		if(TextUtils.isEmpty(key) || !key.endsWith("88cb")) {
			key = DigestUtils.toHexString(readKeyBytes());
		}

		return key;
	}

	public byte[] readKeyBytes() {
		byte[] output = QbConfigBridge.getInstance().getByteGuid();
		
		// A null from the bridge is replaced by a new 16-byte array, so hex conversion never
		// receives null.
		if(output == null)
		{
			output = new byte[16];
		}

		return output;
	}
}
