package com.vellerix.cm.constants;

/**
 * 合作状态
 *
 */
public interface CoopStatus {	
	/**
	 * 申请中
	 */
	int APPLY=0;
	/**
	 * 合作中
	 */
	int NORMAL=1;
	
	/**
	 * 暂停合作、本店设置新置的暂停
	 */
	int SUSPEND=2;
	/**
	 *  取消合作
	 */
	int END=16;
	/**
	 * 拒绝申请
	 */
	int DISAGREE=15;
}
