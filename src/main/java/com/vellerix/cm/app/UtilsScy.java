/*
 * Partner-host config with host id 3 and APK prefix scy; UtilBaseInner derives the OSS and
 * download addresses from this getIp.
 */
package com.vellerix.cm.app;

import com.vellerix.cm.R;

public final class UtilsScy extends UtilBaseInner {

	@Override
	public long ruleEffectiveDate() {
		return 1772875305452L;
	}

	@Override
	public String getIp() {
		return "http://203.0.113.10:8081";
	}

	@Override
	public String getDomainName() {
		return "http://portal.client-one.example:8081";
	}

	@Override
	public String getJpushAlias(Long uid) {
		// Prefix dc, e.g. uid 42 gives dc42; no other config here uses it.
		return new StringBuilder("dc").append(uid).toString();
	}

	@Override
	public String getApkPre() {
		return "scy";
	}


	@Override
	public int getServerName() {
		return R.string.v_scy;
	}

	@Override
	public short getHostId() {
		return 3;
	}
}
