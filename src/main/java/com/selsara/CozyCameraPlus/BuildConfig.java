package com.selsara.CozyCameraPlus;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
