/*
 * Shared base for the partner-host configs: production mode, isNormal false, OSS and APK both at
 * getIp() plus /f/, getIpBbg from UtilsBbg.
 */
package com.vellerix.cm.app;

public abstract class UtilBaseInner extends BbgConfig {
	private final String urlOss = this.getIp() + "/f/";

	@Override
	public boolean isProd() {
		return true;
	}

	@Override
	public boolean isNormal() {
		return false;
	}

	@Override
	public String getIpBbg() {
		return new UtilsBbg().getIpBbg();
	}

	@Override
	public String getApkServer() {
		return urlOss;
	}

	@Override
	public String getUrlOss() {
		return urlOss;
	}

	@Override
	public boolean showRegist() {
		return true;
	}
}
