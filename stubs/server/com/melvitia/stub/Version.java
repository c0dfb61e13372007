/* Stand-in server: the version check and the update file. */
package com.melvitia.stub;

import com.google.gson.JsonObject;

import java.util.List;

public class Version {

	static void register(StubServer s) {
		s.endpoints.put("version/get", call -> {
			JsonObject reply = StubServer.ok();
			current(s).entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
			// A path in the data folder: the file this server serves on GET.
			String xzdz = reply.get("xzdz").getAsString();
			if (!xzdz.contains("://")) {
				reply.addProperty("xzdz", s.url() + xzdz);
			}
			return reply;
		});
	}

	/**
	 * The version data the server answers with (bbh newest code, bbmc newest name, xzdz update
	 * file, zdbbh lowest usable code): version.json's, kept in memory where it can be changed.
	 */
	public static JsonObject current(StubServer s) throws Exception {
		List<JsonObject> table = s.table("version");
		if (table.isEmpty()) {
			table.add(s.data("version"));
		}
		return table.get(0);
	}
}
