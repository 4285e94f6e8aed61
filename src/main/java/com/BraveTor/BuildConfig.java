package com.BraveTor;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
