/*
 * Partner-host config with host id 2 and APK prefix xiyi; UtilBaseInner derives the OSS and
 * download addresses from this getIp.
 */
package com.vellerix.cm.app;

import com.vellerix.cm.R;

public final class UtilsXiyi extends UtilBaseInner {

	@Override
	public long ruleEffectiveDate() {
		return 1772875305452L;
	}

	@Override
	public String getIp() {
		return "http://203.0.113.30:8800";
	}

	@Override
	public String getDomainName() {
		return "http://portal.client-three.example:8800";
	}

	@Override
	public String getApkPre() {
		return "xiyi";
	}

	@Override
	public String getJpushAlias(Long uid) {
		// Prefix cc, e.g. uid 42 gives cc42; no other config here uses it.
		return new StringBuilder("cc").append(uid).toString();
	}



	@Override
	public int getServerName() {
		return R.string.v_xiyi;
	}

	@Override
	public short getHostId() {
		return 2;
	}
}
