// Stand-in for the licence checker. There is no licence server here, so every check is refused:
// the callback's b (not licensed) is posted on the main thread. No key or setting passes it.
package com.a.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i {
	/** The reason passed to the callback: the check could not be passed. */
	public static final int NOT_LICENSED = 561;

	final Context context;
	final t policy;
	final String publicKey;

	public i(Context context, t policy, String publicKey) {
		this.context = context;
		this.policy = policy;
		this.publicKey = publicKey;
	}

	public void a(final m callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.b(NOT_LICENSED);
			}
		});
	}
}
