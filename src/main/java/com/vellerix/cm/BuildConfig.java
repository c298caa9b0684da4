package com.vellerix.cm;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
