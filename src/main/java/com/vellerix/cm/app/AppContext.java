/*
 * Global constants; config fixes UtilsBbg as the active BbgConfig, so changing that one assignment
 * switches the environment read through AppContext.config.
 */
package com.vellerix.cm.app;

public final class AppContext {
	public static final BbgConfig config =new UtilsBbg();//"正式的环境配置"
	public static int RQ_TYPE=2;//"post方式请求"
	public static int ORG_TYPE=20;//"行业"
	public static final String CERCODEKEY = "bbg-cercode";// "认证key"
	public static final String CERCODEVALUE = "YOUR_CERCODE_VALUE";//"认证code"

	/** 无网络时解析数据库的uid值的类型 */
	public static final int PARSE_UID_TYPE = 2;
	public static final int CODE_NO_NET = -800;// "没网络"
}
