package com.vellerix.cm.hr;

/** 员工工序 */
public interface Job {
	/** 店主 */
	int JOB_OWNER = 0;
	/** 配送员 */
	int JOB_COUR = 2;
	/** 收银员*/
	int JOB_CAP = 1;
}
