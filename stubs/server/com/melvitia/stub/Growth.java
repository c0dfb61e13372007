/* Stand-in server: height, weight and head circumference. */
package com.melvitia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class Growth {

	/**
	 * By lx (1 height, 2 weight, 3 head): value field, record id field, status field, key in
	 * growth.json, list in the status reply, save and delete endpoints, the delete's id field.
	 * The app reads a head record's id as bbtzid but sends it back as bbtwid.
	 */
	static final String[][] KINDS = {
		{"sg", "bbsgid", "sgzt", "height", "sgList", "sgbc", "deleteSg", "bbsgid"},
		{"tz", "bbtzid", "tzzt", "weight", "tzList", "tzbc", "deleteTz", "bbtzid"},
		{"tw", "bbtzid", "twzt", "head", "twList", "twbc", "deleteTw", "bbtwid"},
	};

	static void register(StubServer s) {
		s.endpoints.put("bbsgtztw/bbsgtoday", call -> {
			JsonObject baby = baby(call);
			if (baby == null) {
				return StubServer.fail("0", "没有这个宝贝");
			}
			LocalDate birth = date(baby.get("csrq").getAsString()), today = LocalDate.now();
			JsonObject reply = StubServer.ok();
			for (String key : new String[] {"yhid", "bbid", "mc", "csrq", "xb", "jb"}) {
				reply.add(key, baby.get(key));
			}
			reply.addProperty("bbnl", age(birth, today));
			JsonArray results = new JsonArray();
			for (int lx = 1; lx <= 3; lx++) {
				double[] r = range(s, baby, lx, months(birth, today));
				JsonObject o = new JsonObject();
				o.addProperty("lx", lx);
				o.addProperty("f1sd", String.valueOf(r[0]));
				o.addProperty("zws", String.valueOf(r[1]));
				o.addProperty("z1sd", String.valueOf(r[2]));
				results.add(o);
				// 最近的测量在前
				List<JsonObject> records = new ArrayList<>(table(s, lx));
				records.removeIf(rec -> rec.get("bbid").getAsInt() != baby.get("bbid").getAsInt());
				records.sort((a, b) -> b.get("clrq").getAsString().compareTo(a.get("clrq").getAsString()));
				JsonArray list = new JsonArray();
				for (JsonObject rec : records) {
					list.add(row(s, baby, lx, rec));
				}
				reply.add(KINDS[lx - 1][4], list);
			}
			reply.add("results", results);
			return reply;
		});
		for (int i = 1; i <= 3; i++) {
			final int lx = i;
			final String[] kind = KINDS[lx - 1];
			// 同一天已有记录时替换它
			s.endpoints.put("bbsgtztw/" + kind[5], call -> {
				JsonObject baby = baby(call);
				if (baby == null) {
					return StubServer.fail("0", "没有这个宝贝");
				}
				LocalDate clrq = date(call.str("clrq"));
				if (clrq.isBefore(date(baby.get("csrq").getAsString()))) {
					return StubServer.fail("0", "测量日期不能早于出生日期");
				}
				JsonObject rec = null;
				for (JsonObject r : table(s, lx)) {
					if (r.get("bbid").getAsInt() == baby.get("bbid").getAsInt() && r.get("clrq").getAsString().equals(clrq.toString())) {
						rec = r;
					}
				}
				if (rec == null) {
					rec = new JsonObject();
					rec.addProperty("id", s.newId());
					rec.add("bbid", baby.get("bbid"));
					rec.addProperty("clrq", clrq.toString());
					table(s, lx).add(rec);
				}
				rec.addProperty("value", Double.parseDouble(call.str(kind[0])));
				JsonObject reply = row(s, baby, lx, rec);
				reply.addProperty("code", "1");
				Rewards.apply(s, call.user, baby.get("bbid").getAsInt(), "bbsgtztw/" + kind[5], reply);
				return reply;
			});
			s.endpoints.put("bbsgtztw/" + kind[6], call -> {
				JsonObject baby = baby(call);
				if (baby == null) {
					return StubServer.fail("0", "没有这个宝贝");
				}
				boolean removed = table(s, lx).removeIf(r -> r.get("bbid").getAsInt() == baby.get("bbid").getAsInt()
						&& r.get("id").getAsInt() == call.num(kind[7]));
				return removed ? StubServer.ok() : StubServer.fail("0", "记录不存在");
			});
		}
	}

	private static List<JsonObject> table(StubServer s, int lx) {
		return s.table("growth_" + KINDS[lx - 1][0]);
	}

	private static JsonObject baby(StubServer.Call call) {
		return call.user == null ? null : Account.baby(call.user, call.num("bbid"));
	}

	/** One record as the app reads it, with its age on that day and its status against the range. */
	private static JsonObject row(StubServer s, JsonObject baby, int lx, JsonObject rec) throws Exception {
		String[] kind = KINDS[lx - 1];
		LocalDate birth = date(baby.get("csrq").getAsString()), clrq = LocalDate.parse(rec.get("clrq").getAsString());
		double value = rec.get("value").getAsDouble();
		double[] r = range(s, baby, lx, months(birth, clrq));
		JsonObject o = new JsonObject();
		o.add("yhid", baby.get("yhid"));
		o.add("bbid", baby.get("bbid"));
		o.add("csrq", baby.get("csrq"));
		o.addProperty("bbnl", age(birth, clrq));
		o.addProperty(kind[0], value);
		o.add(kind[1], rec.get("id"));
		o.addProperty(kind[2], value < r[0] ? 1 : value > r[2] ? 2 : 3);
		o.addProperty("clrq", clrq.toString());
		o.addProperty("clrqStr", clrq.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")));
		return o;
	}

	/** Low bound, median and high bound for the baby's sex at this age, between the data file's ages. */
	static double[] range(StubServer s, JsonObject baby, int lx, double months) throws Exception {
		JsonObject data = s.data("growth");
		JsonArray ages = data.getAsJsonArray("ages");
		JsonArray rows = data.getAsJsonObject(baby.get("xb").getAsInt() == 1 ? "1" : "2").getAsJsonArray(KINDS[lx - 1][3]);
		int i = 1;
		while (i < ages.size() - 1 && ages.get(i).getAsDouble() < months) {
			i++;
		}
		double a0 = ages.get(i - 1).getAsDouble(), a1 = ages.get(i).getAsDouble();
		double t = Math.max(0, Math.min(1, (months - a0) / (a1 - a0)));
		double[] r = new double[3];
		for (int k = 0; k < 3; k++) {
			double v0 = rows.get(i - 1).getAsJsonArray().get(k).getAsDouble(), v1 = rows.get(i).getAsJsonArray().get(k).getAsDouble();
			r[k] = Math.round((v0 + (v1 - v0) * t) * 10) / 10.0;
		}
		return r;
	}

	/** "2024-3-5" or "2024-03-05". */
	static LocalDate date(String text) {
		String[] p = text.trim().split("-");
		return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}

	/** Age as the app reads it: "years-months-days". */
	static String age(LocalDate birth, LocalDate day) {
		Period p = Period.between(birth, day);
		return p.getYears() + "-" + p.getMonths() + "-" + p.getDays();
	}

	static double months(LocalDate birth, LocalDate day) {
		Period p = Period.between(birth, day);
		return p.getYears() * 12 + p.getMonths() + p.getDays() / 30.0;
	}
}
