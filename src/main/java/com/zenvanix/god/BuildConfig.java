package com.zenvanix.god;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
