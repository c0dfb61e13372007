/* Stand-in server: health assessments. */
package com.melvitia.stub;

public class Assess {

	static void register(StubServer s) {
	}
}
