// Stand-in for the licence library's callback type (the real library is not served by any
// registry). a = licensed, b = not licensed.
package com.a.a.a.a;

public interface m {
	void a(int reason);

	void b(int reason);
}
