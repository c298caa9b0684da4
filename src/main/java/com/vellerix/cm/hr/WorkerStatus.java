package com.vellerix.cm.hr;

/** 员工状态    */
public interface WorkerStatus {
	
	/**申请员工 */
	byte WORKER_STATUS_APPLY = 0;
	/** 正常 */
	byte WORKER_STATUS_NORMAL = 1;
	/**休息中 (请假) */
	byte WORKER_STATUS_REST = 2;
	/***离职*/
	byte WORKER_STATUS_DIMISSION = 5;
	/**拒绝 */
	byte WORKER_STATUS_DISAGREE = 7;
	/**黑名单 */
	byte WORKER_STATUS_BLACKlIST = 14;
}
