/*
 * Install callback that ignores every event and returns false from each of its three methods.
 */
package com.tencent.mtt.miniqb.download.business;

import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessInfo;

class NoOpInstallListener implements BusinessInfo {
	@Override
	public boolean onInstallFinished() {
		return false;
	}

	public boolean onInstalling() {
		return false;
	}

	public boolean onUninstallFinished() {
		return false;
	}
}
