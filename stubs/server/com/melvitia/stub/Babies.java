/* Stand-in server: babies (add, change, delete); a baby's head picture is the OSS object <yhid>/<bbid>/<txtpm>. */
package com.melvitia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;

/**
 * Adds the endpoints that create, change and delete babies in the signed-in user's bbList. bb/save
 * and bb/xgbb both end in details, which sets the head picture from txtpm and refreshes the
 * counters. It sets bbpgbsl through assessments and hands the baby to Schedules.counters, then
 * copies the three counters onto the reply.
 */
public class Babies {

	static void register(StubServer s) {
		s.endpoints.put("bb/save", call -> {
			if (call.user == null) {
				// The other two endpoints answer "0" when nobody is signed in; this one answers
				// "01".
				return StubServer.fail("01", "请先登录");
			}
			JsonObject baby = Account.newBaby(s, call.user, call.str("mc"), call.str("csrq"), call.num("xb"));
			JsonObject reply = StubServer.ok();
			for (String key : new String[] {"bbid", "jb", "sx", "jy"}) {
				reply.add(key, baby.get(key));
			}
			return details(s, call, baby, reply);
		});
		s.endpoints.put("bb/xgbb", call -> {
			JsonObject baby = call.user == null ? null : Account.baby(call.user, call.num("bbid"));
			if (baby == null) {
				return StubServer.fail("0", "宝贝不存在");
			}
			baby.addProperty("mc", call.str("mc"));
			baby.addProperty("xb", call.num("xb"));
			baby.addProperty("csrq", call.str("csrq"));
			return details(s, call, baby, StubServer.ok());
		});
		s.endpoints.put("bb/delete", call -> {
			JsonObject baby = call.user == null ? null : Account.baby(call.user, call.num("bbid"));
			if (baby == null) {
				return StubServer.fail("0", "宝贝不存在");
			}
			// Only the baby leaves bbList; its records in the "assess" table stay.
			call.user.getAsJsonArray("bbList").remove(baby);
			return StubServer.ok();
		});
	}

	/** Head picture and counters from the request and the baby's age; the counters go on the reply. */
	private static JsonObject details(StubServer s, StubServer.Call call, JsonObject baby, JsonObject reply) throws Exception {
		// A missing txtpm clears the picture, so a bb/xgbb without one removes the baby's tpdz.
		String txtpm = call.str("txtpm") == null ? "" : call.str("txtpm");
		baby.addProperty("txtpm", txtpm);
		// For yhid 7, bbid 9 and txtpm "b.jpg", tpdz is OSS_HOST followed by "7/9/b.jpg".
		baby.addProperty("tpdz", txtpm.isEmpty() ? "" : Records.OSS_HOST + baby.get("yhid").getAsInt() + "/" + baby.get("bbid").getAsInt() + "/" + txtpm);
		Schedules.counters(s, baby);
		baby.addProperty("bbpgbsl", assessments(s, baby));
		for (String key : new String[] {"bbpgbsl", "bbtjsl", "bbymsl"}) {
			reply.add(key, baby.get(key));
		}
		return reply;
	}

	/** The assessment forms for the baby's age in months that it has not done yet. */
	private static int assessments(StubServer s, JsonObject baby) throws Exception {
		// Uses the same month count as Assess.group. Unlike there, any record of the form counts
		// as done, whatever its card.
		int months = (int) Period.between(LocalDate.parse(baby.get("csrq").getAsString().substring(0, 10)), LocalDate.now()).toTotalMonths();
		int n = 0;
		for (JsonElement e : s.data("assess").getAsJsonArray("forms")) {
			JsonObject form = e.getAsJsonObject();
			String[] range = form.get("synld").getAsString().split("-");
			boolean done = false;
			for (JsonObject r : s.table("assess")) {
				done |= r.get("bbid").getAsInt() == baby.get("bbid").getAsInt() && r.get("pgbbh").getAsString().equals(form.get("pgbbh").getAsString());
			}
			if (!done && months >= Integer.parseInt(range[0]) && months <= Integer.parseInt(range[1])) {
				n++;
			}
		}
		return n;
	}
}
