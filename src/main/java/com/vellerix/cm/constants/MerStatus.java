package com.vellerix.cm.constants;

/**
 * 商家状态
 *
 */
public interface MerStatus {	
	/**
	 * 申请中
	 */
	int STATUS_APPLY=0;
	/**
	 * 正常营业中
	 */
	int STATUS_NORMAL=1;
	
	/**
	 * 暂停营业、本店设置新置的暂停
	 */
	int STATUS_SUSPEND=2;
	/**
	 * 拒绝申请、关闭店铺
	 */
	int STATUS_CLOSED=3;
	/**
	 *  审核中，暂停营业
	 */
	int STATUS_ILLEGAL=4;
}
