// Stand-in for the ad library's ad helper: no ad service exists here, so it shows nothing.
// a = destroy, b = pause, c = resume.
package com.google.android.gms.a;

public class c {
	public void a() {
	}

	public void b() {
	}

	public void c() {
	}
}
