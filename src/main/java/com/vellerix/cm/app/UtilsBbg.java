/*
 * Production config chosen by AppContext.config: prod and normal mode, registration shown, host id
 * 0, and getIpBbg equal to getIp.
 */
package com.vellerix.cm.app;

import com.vellerix.cm.R;

public final class UtilsBbg extends BbgConfig {

	@Override
	public long ruleEffectiveDate() {
		return 1772875305452L;
	}

	@Override
	public boolean isProd() {
		return true;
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
        return "https://shop.shop-vendor.example";//正式域名
	}

	@Override
	public String getDomainName() {
		return "http://www.shop-vendor.example";
	}

	@Override
	public String getIpBbg() {
		return getIp();
	}

	@Override
	public String getUrlOss() {
		return "http://oss.shop-vendor.example/";
	}

	@Override
	public String getApkServer() {
		// Joins the files base and f/ into one path ending in a slash.
		return new StringBuilder("http://files.shop-vendor.example/").append("f/").toString();
	}

	@Override
	public String getApkPre() {
		return "official";
	}

	@Override
	public String getJpushAlias(Long uid) {
		// The alias is c followed by the uid, e.g. uid 42 gives c42; a null uid gives cnull.
		return new StringBuilder("c").append(uid).toString();
	}

	@Override
	public int getServerName() {
		return R.string.v_bbg;
	}

    @Override
    public short getHostId() {
        return 0;//"宿主编号[平台]"
    }

}
