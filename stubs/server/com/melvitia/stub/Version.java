/* Stand-in server: the version check and the update file. */
package com.melvitia.stub;

public class Version {

	static void register(StubServer s) {
	}
}
