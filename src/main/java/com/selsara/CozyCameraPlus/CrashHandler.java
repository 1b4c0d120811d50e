/*
 * Holds the starter only to reach its previousHandler, which is read when the crash happens, not
 * when this object is built.
 */
package com.selsara.CozyCameraPlus;

import android.util.Log;

/**
 * On an uncaught exception logs it and saves the start screen's settings, then hands it on to the
 * handler that was the default before (the starter's previousHandler).
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
	final CozyCamStarter starter;

	CrashHandler(CozyCamStarter starter) {
		this.starter = starter;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("selsara", "Starter : uncaught exception", ex);
		// Settings are saved before the exception is passed on, because the earlier handler may
		// end the process.
		AppSettings.onAppPause();
		if (starter.previousHandler != null)
			starter.previousHandler.uncaughtException(thread, ex);
	}
}
