/* Stand-in server: health assessments. Forms and scores come from data/assess.json; the babies' records are table "assess". */
package com.melvitia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds the assessment endpoints. Forms, packages, questions, scores and abnormal lists come from
 * the "assess" data, while every saved assessment is a record appended to the "assess" table.
 * bbpgb/save scores a baby's answers and stores the record. group, used by bbpgb/tc, and
 * bbpgb/pgbrecord read that table back to mark forms done and to list past results. Endpoints
 * taking a bbid only find babies of the signed-in user, through baby(call).
 */
public class Assess {

	static void register(StubServer s) {
		s.endpoints.put("bbpgb/fl", call -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement e : s.data("assess").getAsJsonArray("categories")) {
				rows.add(e.getAsJsonObject());
			}
			return StubServer.page(rows, call);
		});
		// A category's packages (flbh; pgblx 1: only the forms for the baby's age), or the one form pgbbh (with card kh).
		s.endpoints.put("bbpgb/tc", call -> {
			JsonObject baby = baby(call);
			if (baby == null) {
				return StubServer.fail("0", "宝贝不存在");
			}
			JsonObject data = s.data("assess");
			List<JsonObject> results = new ArrayList<>();
			String pgbbh = call.str("pgbbh");
			// A non-empty pgbbh takes precedence over flbh. An unknown pgbbh gives an empty page
			// rather than a failure.
			if (pgbbh != null && !pgbbh.isEmpty()) {
				JsonObject form = form(data, pgbbh);
				if (form != null) {
					JsonArray one = new JsonArray();
					one.add(pgbbh);
					// suitedOnly is false here, so the form is listed whatever the baby's age. The
					// kh from the request limits its done mark to records saved with that card.
					results.add(group(s, data, baby, form.get("mc").getAsString(), call.str("kh"), one, false));
				}
			} else {
				for (JsonElement e : data.getAsJsonArray("packages")) {
					JsonObject p = e.getAsJsonObject();
					if (p.get("flbh").getAsString().equals(call.str("flbh"))) {
						// pgblx 1 drops the forms outside the baby's age range, and packages left
						// with no form are not listed.
						JsonObject g = group(s, data, baby, p.get("xsbt").getAsString(), null, p.getAsJsonArray("forms"), call.num("pgblx") == 1);
						g.addProperty("lx", p.get("lx").getAsInt());
						if (g.getAsJsonArray("zdlist").size() > 0) {
							results.add(g);
						}
					}
				}
			}
			return StubServer.page(results, call);
		});
		s.endpoints.put("bbpgb/cxpgb", call -> {
			JsonObject form = form(s.data("assess"), call.str("pgbbh"));
			if (form == null) {
				return StubServer.fail("0", "评估表不存在");
			}
			JsonArray results = new JsonArray();
			for (JsonElement e : form.getAsJsonArray("questions")) {
				// Each question is copied, so adding pgbbh to it does not change the form object
				// taken from the data.
				JsonObject q = e.getAsJsonObject().deepCopy();
				q.addProperty("pgbbh", form.get("pgbbh").getAsString());
				results.add(q);
			}
			JsonObject reply = StubServer.ok();
			reply.add("results", results);
			return reply;
		});
		// Scores the chosen options by the form's own scores: fz or more is suspicious.
		s.endpoints.put("bbpgb/save", call -> {
			JsonObject baby = baby(call);
			JsonObject form = form(s.data("assess"), call.str("pgbbh"));
			if (baby == null || form == null) {
				return StubServer.fail("0", "宝贝或评估表不存在");
			}
			// Such forms need the bjh set through bb/bind first, and this failure uses code "x"
			// rather than "0".
			if (form.get("gdzbd").getAsInt() == 1 && (!baby.has("bjh") || baby.get("bjh").getAsString().isEmpty())) {
				return StubServer.fail("x", "该评估表需要宝贝的保健号,请先完善宝贝资料");
			}
			int score = 0;
			JsonArray answers = new JsonArray();
			for (JsonElement e : call.body.getAsJsonArray("xxlist")) {
				JsonObject item = e.getAsJsonObject();
				JsonObject q = find(form.getAsJsonArray("questions"), "mxxh", item.get("mxxh").getAsString());
				JsonObject option = find(q.getAsJsonArray("xxlist"), "xh", item.get("xh").getAsString());
				// The score is the sum of the chosen options' fs. Options worth 2, 0 and 3 give 5:
				// with fz 5 the result is suspicious and jg 2 is stored, while with fz 6 it is
				// normal and jg is 1.
				score += option.get("fs").getAsInt();
				JsonObject a = new JsonObject();
				a.addProperty("mxxh", q.get("mxxh").getAsInt());
				a.addProperty("nr", q.get("nr").getAsString());
				a.addProperty("xh", option.get("xh").getAsString());
				a.addProperty("xxnr", option.get("nr").getAsString());
				a.addProperty("fs", option.get("fs").getAsInt());
				answers.add(a);
			}
			boolean suspicious = score >= form.get("fz").getAsInt();
			JsonObject record = new JsonObject();
			record.addProperty("bbpgbid", s.newId());
			record.addProperty("yhid", call.user.get("yhid").getAsInt());
			record.addProperty("bbid", baby.get("bbid").getAsInt());
			record.addProperty("jg", suspicious ? 2 : 1);
			record.addProperty("pgbbh", form.get("pgbbh").getAsString());
			record.addProperty("synld", form.get("synld").getAsString());
			record.addProperty("pgrq", LocalDate.now().toString());
			record.addProperty("mc", form.get("mc").getAsString());
			// remark is the form's suspicious or normal text. ycbh, the key bbpgb/pgycjlcx looks
			// up, is only stored for a suspicious result.
			record.addProperty("remark", form.get(suspicious ? "suspicious" : "normal").getAsString());
			if (suspicious) {
				record.addProperty("ycbh", form.get("ycbh").getAsString());
			}
			// kh is kept so that group can tell which card a form was done for.
			if (call.str("kh") != null) {
				record.addProperty("kh", call.str("kh"));
			}
			record.add("answers", answers);
			s.table("assess").add(record);

			JsonObject reply = StubServer.ok();
			// Values are copied as strings, and ycbh is left out of the reply when the record has
			// none.
			for (String key : new String[] {"jg", "pgbbh", "pgrq", "remark", "ycbh", "bbpgbid"}) {
				if (record.has(key)) {
					reply.addProperty(key, record.get(key).getAsString());
				}
			}
			reply.addProperty("fs", "" + score);
			Rewards.apply(s, call.user, baby.get("bbid").getAsInt(), "bbpgb/save", reply);
			return reply;
		});
		// The baby's records, one group per form, newest first; pgbbh narrows to that form.
		s.endpoints.put("bbpgb/pgbrecord", call -> {
			if (baby(call) == null) {
				return StubServer.fail("0", "宝贝不存在");
			}
			Map<String, JsonObject> groups = new LinkedHashMap<>();
			List<JsonObject> records = s.table("assess");
			String pgbbh = call.str("pgbbh");
			// Walking the table backwards puts each group's newest record first. The LinkedHashMap
			// then orders the groups by their newest record, newest group first.
			for (int i = records.size() - 1; i >= 0; i--) {
				JsonObject r = records.get(i);
				if (r.get("bbid").getAsInt() != call.num("bbid") || (pgbbh != null && !pgbbh.isEmpty() && !pgbbh.equals(r.get("pgbbh").getAsString()))) {
					continue;
				}
				JsonObject g = groups.get(r.get("pgbbh").getAsString());
				if (g == null) {
					g = new JsonObject();
					g.addProperty("pgbbh", r.get("pgbbh").getAsString());
					g.addProperty("mc", r.get("mc").getAsString());
					g.add("list", new JsonArray());
					groups.put(r.get("pgbbh").getAsString(), g);
				}
				JsonObject row = r.deepCopy();
				// Answers and card number are left out of the list rows; bbpgb/bbpgbxq returns the
				// answers by bbpgbid.
				row.remove("answers");
				row.remove("kh");
				g.getAsJsonArray("list").add(row);
			}
			return StubServer.page(new ArrayList<>(groups.values()), call);
		});
		s.endpoints.put("bbpgb/bbpgbxq", call -> {
			for (JsonObject r : s.table("assess")) {
				// A record is only returned to the user who saved it. Without a signed-in user,
				// every id gives the not-found failure.
				if (r.get("bbpgbid").getAsInt() == call.num("bbpgbid") && call.user != null && r.get("yhid").getAsInt() == call.user.get("yhid").getAsInt()) {
					JsonObject reply = StubServer.ok();
					reply.add("results", r.getAsJsonArray("answers"));
					return reply;
				}
			}
			return StubServer.fail("0", "记录不存在");
		});
		s.endpoints.put("bbpgb/pgycjlcx", call -> {
			// An unknown or missing ycbh gives an empty results array.
			JsonElement list = s.data("assess").getAsJsonObject("abnormal").get(call.str("ycbh"));
			JsonObject reply = StubServer.ok();
			reply.add("results", list == null ? new JsonArray() : list);
			return reply;
		});
		s.endpoints.put("bb/bind", call -> {
			JsonObject baby = baby(call);
			if (baby == null) {
				return StubServer.fail("0", "宝贝不存在");
			}
			baby.addProperty("bjh", call.str("bjh"));
			return StubServer.ok();
		});
	}

	private static JsonObject baby(StubServer.Call call) {
		// Returns null when nobody is signed in or the bbid is not among the user's babies, so
		// each endpoint answers not-found in both cases.
		return call.user == null ? null : Account.baby(call.user, call.num("bbid"));
	}

	private static JsonObject form(JsonObject data, String pgbbh) {
		return find(data.getAsJsonArray("forms"), "pgbbh", pgbbh);
	}

	private static JsonObject find(JsonArray rows, String key, String value) {
		for (JsonElement e : rows) {
			// The field is compared as a string and the first match wins. A null value matches
			// nothing, so null comes back.
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** One package: its forms with the baby's age in months (yl) and done or not (zt); wwcs counts those not done. */
	private static JsonObject group(StubServer s, JsonObject data, JsonObject baby, String xsbt, String kh, JsonArray pgbbhs, boolean suitedOnly) {
		// Only the first ten characters of csrq, the yyyy-MM-dd part, are parsed. months counts
		// whole months, so a baby 14 months and 20 days old gives 14.
		int months = (int) Period.between(LocalDate.parse(baby.get("csrq").getAsString().substring(0, 10)), LocalDate.now()).toTotalMonths();
		JsonArray zdlist = new JsonArray();
		int wwcs = 0;
		for (JsonElement id : pgbbhs) {
			JsonObject form = form(data, id.getAsString());
			// synld holds "from-to" months with both ends included: with "12-18", ages 12 to 18
			// pass and 19 is dropped.
			String[] range = form.get("synld").getAsString().split("-");
			if (suitedOnly && (months < Integer.parseInt(range[0]) || months > Integer.parseInt(range[1]))) {
				continue;
			}
			boolean done = false;
			for (JsonObject r : s.table("assess")) {
				// Any record of this baby for this form marks it done. With a non-empty kh, only
				// records saved with that same card count.
				done |= r.get("bbid").getAsInt() == baby.get("bbid").getAsInt() && r.get("pgbbh").getAsString().equals(id.getAsString())
						&& (kh == null || kh.isEmpty() || r.has("kh") && kh.equals(r.get("kh").getAsString()));
			}
			JsonObject entry = new JsonObject();
			for (String key : new String[] {"mc", "synld", "pgbbh", "jsdz", "mf", "gdzbd"}) {
				entry.add(key, form.get(key));
			}
			entry.addProperty("yl", months);
			entry.addProperty("zt", done ? 1 : 0);
			// wwcs counts the entries not yet done, so a package of three forms with one done
			// shows 2.
			wwcs += done ? 0 : 1;
			zdlist.add(entry);
		}
		JsonObject g = new JsonObject();
		g.addProperty("xsbt", xsbt);
		g.addProperty("kh", kh);
		g.addProperty("wwcs", wwcs);
		g.add("zdlist", zdlist);
		return g;
	}
}
