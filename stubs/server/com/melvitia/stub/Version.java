/* Stand-in server: the version check and the update file. */
package com.melvitia.stub;

import com.google.gson.JsonObject;

public class Version {

	static void register(StubServer s) {
		s.endpoints.put("version/get", call -> {
			JsonObject reply = s.data("version");
			reply.addProperty("code", "1");
			return reply;
		});
	}
}
