/* Stand-in server: parenting articles. */
package com.melvitia.stub;

public class Knowledge {

	static void register(StubServer s) {
	}
}
