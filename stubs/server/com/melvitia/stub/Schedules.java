/* Stand-in server: vaccines and examinations. */
package com.melvitia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;

public class Schedules {

	/** Per kind: schedule (data key and table), id, done flag, date, planned date, "can be done" flag, baby counter. */
	static final String[] YM = {"vaccines", "ymid", "jz", "jzrq", "yjzrq", "kjz", "bbymsl"};
	static final String[] TJ = {"examinations", "tjid", "tj", "tjrq", "ytjrq", "ktj", "bbtjsl"};

	static void register(StubServer s) {
		s.endpoints.put("bbym/cx", call -> list(s, call, YM));
		s.endpoints.put("bbtj/tjlist", call -> list(s, call, TJ));
		s.endpoints.put("bbym/save", call -> save(s, call, YM, "bbym/save"));
		s.endpoints.put("bbtj/save", call -> save(s, call, TJ, "bbtj/save"));
	}

	static JsonObject list(StubServer s, StubServer.Call call, String[] k) throws Exception {
		JsonObject baby = call.user == null ? null : Account.baby(call.user, call.num("bbid"));
		if (baby == null) {
			return StubServer.fail("0", "宝贝不存在");
		}
		JsonObject reply = StubServer.ok();
		reply.add("results", rows(s, baby, k));
		return reply;
	}

	static JsonObject save(StubServer s, StubServer.Call call, String[] k, String action) throws Exception {
		int bbid = call.num("bbid");
		JsonObject baby = call.user == null ? null : Account.baby(call.user, bbid);
		if (baby == null) {
			return StubServer.fail("0", "宝贝不存在");
		}
		if (entry(s, k, call.num(k[1])) == null) {
			return StubServer.fail("0", "没有这一项");
		}
		List<JsonObject> table = s.table(k[0]);
		table.remove(saved(s, k, bbid, call.num(k[1])));
		JsonObject row = call.body.deepCopy();
		row.remove("token");
		table.add(row);
		JsonObject reply = StubServer.ok();
		Rewards.apply(s, call.user, bbid, action, reply);
		counters(s, baby);
		reply.addProperty("pgbsl", baby.get("bbpgbsl").getAsInt());
		reply.addProperty("ymsl", baby.get("bbymsl").getAsInt());
		reply.addProperty("tjsl", baby.get("bbtjsl").getAsInt());
		return reply;
	}

	/** Sets the baby's counters (bbymsl, bbtjsl): the vaccines and examinations due and not done. */
	public static void counters(StubServer s, JsonObject baby) throws Exception {
		for (String[] k : new String[][] {YM, TJ}) {
			int due = 0;
			for (JsonElement e : rows(s, baby, k)) {
				JsonObject row = e.getAsJsonObject();
				if (row.get(k[2]).getAsInt() == 0 && row.get(k[5]).getAsInt() != 2) {
					due++;
				}
			}
			baby.addProperty(k[6], due);
		}
	}

	/** The schedule for this baby: planned dates from the birthday, with what the user saved. */
	static JsonArray rows(StubServer s, JsonObject baby, String[] k) throws Exception {
		String[] birthday = baby.get("csrq").getAsString().split("[- ]");
		LocalDate born = LocalDate.of(Integer.parseInt(birthday[0]), Integer.parseInt(birthday[1]), Integer.parseInt(birthday[2]));
		int bbid = baby.get("bbid").getAsInt();
		JsonArray rows = new JsonArray();
		for (JsonElement e : s.data("schedules").getAsJsonArray(k[0])) {
			JsonObject row = e.getAsJsonObject().deepCopy();
			int id = row.remove("id").getAsInt();
			LocalDate planned = born.plusMonths(row.get("synl").getAsInt());
			JsonObject saved = saved(s, k, bbid, id);
			row.addProperty("yhid", baby.get("yhid").getAsInt());
			row.addProperty("bbid", bbid);
			row.addProperty(k[1], id);
			row.addProperty(k[4], planned.toString());
			row.addProperty(k[5], planned.isAfter(LocalDate.now()) ? 2 : 1);
			row.addProperty(k[2], saved == null ? 0 : saved.get(k[2]).getAsInt());
			row.addProperty(k[3], saved == null ? planned.toString() : saved.get(k[3]).getAsString());
			if (saved != null) {
				row.add("txsj", saved.get("txsj"));
			}
			rows.add(row);
		}
		return rows;
	}

	static JsonObject entry(StubServer s, String[] k, int id) throws Exception {
		for (JsonElement e : s.data("schedules").getAsJsonArray(k[0])) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonObject saved(StubServer s, String[] k, int bbid, int id) {
		for (JsonObject row : s.table(k[0])) {
			if (row.get("bbid").getAsInt() == bbid && row.get(k[1]).getAsInt() == id) {
				return row;
			}
		}
		return null;
	}
}
