/* Stand-in server: height, weight and head circumference. */
package com.melvitia.stub;

public class Growth {

	static void register(StubServer s) {
	}
}
