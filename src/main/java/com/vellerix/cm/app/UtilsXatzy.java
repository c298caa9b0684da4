/*
 * Partner-host config with host id 4 and APK prefix xatzy; UtilBaseInner derives the OSS and
 * download addresses from this getIp.
 */
package com.vellerix.cm.app;

import com.vellerix.cm.R;

public final class UtilsXatzy extends UtilBaseInner {

	@Override
	public long ruleEffectiveDate() {
		return 1772875305452L;
	}

	@Override
	public String getIp() {
		return "http://203.0.113.20:8093";
	}

	@Override
	public String getDomainName() {
		return "http://portal.client-two.example:8093";
	}

	@Override
	public String getJpushAlias(Long uid) {
		// Prefix em, e.g. uid 42 gives em42; no other config here uses it.
		return new StringBuilder("em").append(uid).toString();
	}
	

	@Override
	public int getServerName() {
		return R.string.v_xatzy;
	}

	@Override
	public String getApkPre() {
		return "xatzy";
	}

	@Override
	public short getHostId() {
		return 4;
	}
}
