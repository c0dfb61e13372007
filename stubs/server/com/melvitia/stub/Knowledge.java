/* Stand-in server: parenting articles; praise, collect and share counts; the user's collection. */
package com.melvitia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Knowledge {

	static void register(StubServer s) {
		s.endpoints.put("yezs/fy", call -> {
			String yhid = call.str("yhid");
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject article : articles(s)) {
				JsonObject row = article.deepCopy();
				if (yhid != null && !yhid.isEmpty()) {
					row.addProperty("dzid", mark(s, "yezs_dz", Integer.parseInt(yhid), article));
					row.addProperty("scid", mark(s, "yezs_sc", Integer.parseInt(yhid), article));
				}
				rows.add(row);
			}
			return StubServer.page(rows, call);
		});
		s.endpoints.put("yezs/dz", signedIn(call -> add(s, call, "yezs_dz", "dzid", "dzs", "yezs/dz")));
		s.endpoints.put("yezs/qxdz", signedIn(call -> remove(s, call, "yezs_dz", "dzid", "dzs", "未点赞")));
		s.endpoints.put("yezs/sc", signedIn(call -> add(s, call, "yezs_sc", "scid", "scs", "yezs/sc")));
		s.endpoints.put("yezs/qxsc", signedIn(call -> remove(s, call, "yezs_sc", "scid", "scs", "未收藏")));
		s.endpoints.put("yezs/fx", signedIn(call -> {
			JsonObject article = article(s, call.num("zsid"));
			if (article == null) {
				return StubServer.fail("9", "文章不存在");
			}
			article.addProperty("fxs", article.get("fxs").getAsInt() + 1);
			JsonObject reply = StubServer.ok();
			Rewards.apply(s, call.user, 0, "yezs/fx", reply);
			return reply;
		}));
		s.endpoints.put("yezs/yhsc", signedIn(call -> {
			int yhid = call.user.get("yhid").getAsInt();
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject sc : s.table("yezs_sc")) {
				if (sc.get("yhid").getAsInt() == yhid) {
					JsonObject article = article(s, sc.get("zsid").getAsInt());
					JsonObject row = new JsonObject();
					for (String key : new String[] {"zsid", "bt", "sj", "nld", "nrdz", "gjz", "sltdz"}) {
						row.add(key, article.get(key));
					}
					row.addProperty("yhid", yhid);
					row.add("scid", sc.get("scid"));
					row.addProperty("dzid", mark(s, "yezs_dz", yhid, article));
					rows.add(0, row);
				}
			}
			return StubServer.page(rows, call);
		}));
	}

	/** The articles with their counts as users have changed them (loaded from the data once). */
	public static List<JsonObject> articles(StubServer s) throws Exception {
		List<JsonObject> table = s.table("yezs");
		if (table.isEmpty()) {
			for (JsonElement e : s.data("knowledge").getAsJsonArray("articles")) {
				table.add(e.getAsJsonObject());
			}
		}
		return table;
	}

	private static JsonObject article(StubServer s, int zsid) throws Exception {
		for (JsonObject article : articles(s)) {
			if (article.get("zsid").getAsInt() == zsid) {
				return article;
			}
		}
		return null;
	}

	/** The id of the user's praise or collect record (table yezs_dz / yezs_sc) of the article, 0 if none. */
	private static int mark(StubServer s, String table, int yhid, JsonObject article) {
		for (JsonObject row : s.table(table)) {
			if (row.get("yhid").getAsInt() == yhid && row.get("zsid").getAsInt() == article.get("zsid").getAsInt()) {
				return row.get(table.equals("yezs_dz") ? "dzid" : "scid").getAsInt();
			}
		}
		return 0;
	}

	/** Praise or collect: a record of the user's, the article's count up by one; answers the record id. */
	private static JsonObject add(StubServer s, StubServer.Call call, String table, String id, String count, String action) throws Exception {
		JsonObject article = article(s, call.num("zsid"));
		if (article == null) {
			return StubServer.fail("9", "文章不存在");
		}
		int yhid = call.user.get("yhid").getAsInt();
		int done = mark(s, table, yhid, article);
		JsonObject reply = StubServer.ok();
		if (done == 0) {
			JsonObject row = new JsonObject();
			done = s.newId();
			row.addProperty(id, done);
			row.addProperty("yhid", yhid);
			row.add("zsid", article.get("zsid"));
			s.table(table).add(row);
			article.addProperty(count, article.get(count).getAsInt() + 1);
			Rewards.apply(s, call.user, 0, action, reply);
		}
		reply.addProperty(id, done);
		return reply;
	}

	/** Un-praise or un-collect: the user's record with this id goes, the article's count down by one. */
	private static JsonObject remove(StubServer s, StubServer.Call call, String table, String id, String count, String missing) throws Exception {
		for (JsonObject row : s.table(table)) {
			if (row.get(id).getAsInt() == call.num(id) && row.get("yhid").getAsInt() == call.user.get("yhid").getAsInt()) {
				s.table(table).remove(row);
				JsonObject article = article(s, row.get("zsid").getAsInt());
				article.addProperty(count, article.get(count).getAsInt() - 1);
				return StubServer.ok();
			}
		}
		return StubServer.fail("9", missing);
	}

	private static StubServer.Endpoint signedIn(StubServer.Endpoint endpoint) {
		return call -> call.user == null ? StubServer.fail("01", "请先登录") : endpoint.handle(call);
	}
}
