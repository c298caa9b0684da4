/*
 * Test config with the same address, alias prefix and APK prefix as UtilsLocal; it differs in host
 * id 0 and the v_test server name.
 */
package com.vellerix.cm.app;

import com.vellerix.cm.R;

public final class UtilsTest extends BbgConfig {
	/**
	 * Computed during construction as getIp plus /f/ and shared by getUrlOss and getApkServer.
	 */
	private final String urlOss = this.getIp() + "/f/";

	@Override
	public long ruleEffectiveDate() {
		return 1772875305452L;
	}

	@Override
	public boolean isProd() {
		return false;// "&&[非生产环境]"
	}

	@Override
	public boolean isNormal() {
		return true;
	}

	@Override
	public boolean showRegist() {
		return true;
	}

	@Override
	public String getIp() {
		return  "http://192.168.31.106:8080";
	}

	@Override
	public String getDomainName() {
		return getIp();
	}

	@Override
	public String getIpBbg() {
		return getIp();
	}

	@Override
	public String getUrlOss() {
		return urlOss;
	}

	@Override
	public String getApkServer() {
		return urlOss;
	}

	@Override
	public String getApkPre() {
		return "test";
	}
	
	@Override
	public String getJpushAlias(Long uid) {
		// uid 7 gives ac7, the same alias UtilsLocal produces.
		return new StringBuilder("ac").append(uid).toString();
	}



	@Override
	public int getServerName() {
		return R.string.v_test;
	}

	@Override
	public short getHostId() {
		return 0;
	}
}
