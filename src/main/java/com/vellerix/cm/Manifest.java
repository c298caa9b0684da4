/*
 * Declares the app's custom permission name as a string constant.
 */
package com.vellerix.cm;

public final class Manifest {
	public static final class permission {
		/**
		 * 推送消息权限
		 */
		public static final String JPUSH_MESSAGE = "com.vellerix.cm.permission.JPUSH_MESSAGE";
	}
}
