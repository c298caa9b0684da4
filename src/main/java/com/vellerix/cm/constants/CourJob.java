package com.vellerix.cm.constants;

/** 跑手类型 */
public interface CourJob {
	/**
	 * Codes skip 2 to 4, so don't treat them as contiguous.
	 */
	int JOB_CAP = 0; // 站长
	int COUR_JOB_WORKER = 1; // 跑手
	int JOB_DISPATCH = 5; // 调度员
}
