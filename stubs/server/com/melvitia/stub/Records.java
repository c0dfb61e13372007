/* Stand-in server: health records. */
package com.melvitia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Records {

	/** Where the OSS bucket serves its objects; a picture's address is this plus its key. */
	static final String OSS_HOST = "http://oss.babycare.example/";

	static void register(StubServer s) {
		// A new record: its pictures (tp, names) go to OSS under yhid/bbid/blid/name afterwards.
		s.endpoints.put("bbbls/save", call -> {
			if (call.user == null || Account.baby(call.user, call.num("bbid")) == null) {
				return StubServer.fail("0", "宝贝不存在");
			}
			JsonObject record = new JsonObject();
			int blid = s.newId();
			int yhid = call.user.get("yhid").getAsInt();
			record.addProperty("blid", blid);
			record.addProperty("yhid", yhid);
			record.addProperty("bbid", call.num("bbid"));
			for (String key : new String[] {"sj", "yy", "ks", "ys", "jl"}) {
				record.addProperty(key, call.str(key));
			}
			record.addProperty("zt", 0);
			JsonArray tpdz = new JsonArray();
			for (JsonElement tp : call.body.getAsJsonArray("tp")) {
				JsonObject pic = new JsonObject();
				pic.addProperty("tpm", tp.getAsString());
				pic.addProperty("ydz", OSS_HOST + yhid + "/" + call.num("bbid") + "/" + blid + "/" + tp.getAsString());
				tpdz.add(pic);
			}
			record.add("tpdz", tpdz);
			s.table("bl").add(record);
			JsonObject reply = StubServer.ok();
			reply.addProperty("blid", blid);
			return reply;
		});
		// The baby's records, newest date first.
		s.endpoints.put("bbbls/fy", call -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject record : s.table("bl")) {
				if (call.user != null && record.get("yhid").equals(call.user.get("yhid"))
						&& record.get("bbid").getAsInt() == call.num("bbid")) {
					rows.add(record);
				}
			}
			rows.sort(Comparator.comparing((JsonObject r) -> r.get("sj").getAsString())
					.thenComparing(r -> r.get("blid").getAsInt()).reversed());
			return StubServer.page(rows, call);
		});
		s.endpoints.put("bbbls/delete", call -> {
			JsonObject record = find(s, call);
			if (record == null) {
				return StubServer.fail("0", "病历不存在");
			}
			s.table("bl").remove(record);
			return StubServer.ok();
		});
		// The record's pictures are all in OSS.
		s.endpoints.put("oss/tpzt", call -> {
			JsonObject record = find(s, call);
			if (record == null) {
				return StubServer.fail("0", "病历不存在");
			}
			record.addProperty("zt", 1);
			return StubServer.ok();
		});
	}

	/** The caller's record with the request's blid, or null. */
	private static JsonObject find(StubServer s, StubServer.Call call) {
		for (JsonObject record : s.table("bl")) {
			if (call.user != null && record.get("blid").getAsInt() == call.num("blid")
					&& record.get("yhid").equals(call.user.get("yhid"))) {
				return record;
			}
		}
		return null;
	}
}
