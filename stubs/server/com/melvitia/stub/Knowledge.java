/* Stand-in server: parenting articles. */
package com.melvitia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Knowledge {

	static void register(StubServer s) {
		s.endpoints.put("yezs/fy", call -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement e : s.data("knowledge").getAsJsonArray("articles")) {
				rows.add(e.getAsJsonObject());
			}
			return StubServer.page(rows, call);
		});
	}
}
