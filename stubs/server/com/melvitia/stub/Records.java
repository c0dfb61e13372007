/* Stand-in server: health records. */
package com.melvitia.stub;

public class Records {

	static void register(StubServer s) {
	}
}
