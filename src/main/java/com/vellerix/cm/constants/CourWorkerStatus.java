package com.vellerix.cm.constants;

/** 跑手状态类 */
public interface CourWorkerStatus {
	/**
	 * Codes skip 3, so they are not a dense range.
	 */
	int WORKER_STATUS_NORMAL = 0; // 跑手状态：正常
	int WORKER_STATUS_REST = 1; // 跑手状态：休息
	int WORKER_STATUS_DIMISSION = 2; // 跑手状态：退出
	int WORKER_STATUS_BLACKlIST = 4; // 跑手状态：黑名单
}
