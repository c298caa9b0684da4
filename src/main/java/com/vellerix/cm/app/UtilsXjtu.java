/*
 * Partner-host config with host id 1 and APK prefix xjtu; UtilBaseInner derives the OSS and
 * download addresses from this getIp.
 */
package com.vellerix.cm.app;

import com.vellerix.cm.R;

public final class UtilsXjtu extends UtilBaseInner {

	@Override
	public long ruleEffectiveDate() {
		return 1772875305452L;
	}

	@Override
	public String getIp() {
		// No port is given, so the default HTTP port applies.
		return "http://203.0.113.40";
	}

	@Override
	public String getDomainName() {
		return "http://client-four.shop-vendor.example";
	}

	@Override
	public String getApkPre() {
		return "xjtu";
	}

	@Override
	public String getJpushAlias(Long uid) {
		// Prefix bc, e.g. uid 42 gives bc42; no other config here uses it.
		return new StringBuilder("bc").append(uid).toString();
	}



	@Override
	public int getServerName() {
		return R.string.v_xjtu;
	}

	@Override
	public short getHostId() {
		return 1;
	}
}
