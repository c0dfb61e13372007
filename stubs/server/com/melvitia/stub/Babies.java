/* Stand-in server: babies. */
package com.melvitia.stub;

public class Babies {

	static void register(StubServer s) {
	}
}
