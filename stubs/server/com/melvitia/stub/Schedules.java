/* Stand-in server: vaccines and examinations. */
package com.melvitia.stub;

public class Schedules {

	static void register(StubServer s) {
	}
}
