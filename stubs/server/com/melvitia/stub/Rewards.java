/* Stand-in server: points (卫豆) and experience for what the user does; gifts, achievements, medals, exchange codes. */
package com.melvitia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Rewards {

	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	static void register(StubServer s) {
		s.endpoints.put("users/yhfx", call -> {
			JsonObject reply = StubServer.ok();
			apply(s, call.user, call.num("bbid"), "users/yhfx", reply);
			reply.addProperty("fxwd", reply.get("wdsbh").getAsInt());
			return reply;
		});
		s.endpoints.put("lpdh/fy", call -> StubServer.page(gifts(s), call));
		s.endpoints.put("lpdh/save", call -> saveGift(s, call));
		s.endpoints.put("lpdh/cx", call -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject row : s.table("lpdh")) {
				if (row.get("yhid").getAsInt() == call.user.get("yhid").getAsInt()) {
					rows.add(0, row);
				}
			}
			return StubServer.page(rows, call);
		});
		s.endpoints.put("users/yhcj", call -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement e : s.data("rewards").getAsJsonArray("achievements")) {
				rows.add(achievement(s, call.user, e.getAsJsonObject()));
			}
			return StubServer.page(rows, call);
		});
		s.endpoints.put("users/cjdh", call -> claim(s, call));
		s.endpoints.put("users/yhxz", call -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement e : s.data("rewards").getAsJsonArray("achievements")) {
				JsonObject a = e.getAsJsonObject();
				int got = level(s, call.user, a.get("cjbh").getAsString()) - 1;
				JsonObject medal = new JsonObject();
				medal.addProperty("lx", 1);
				medal.addProperty("xzbh", a.get("xzbh").getAsString());
				medal.addProperty("xzmc", a.get("xzmc").getAsString());
				medal.addProperty("xzjb", got);
				medal.addProperty("hd", got > 0 ? 1 : 0);
				rows.add(medal);
			}
			return StubServer.page(rows, call);
		});
		s.endpoints.put("ggk/check", call -> {
			JsonObject refused = checkCode(s, call.str("kh"));
			if (refused != null) {
				return refused;
			}
			JsonObject reply = StubServer.ok();
			reply.addProperty("cjklq", cjklq(s, call.user));
			return reply;
		});
		s.endpoints.put("ggk/ggkdh", call -> redeem(s, call));
		s.endpoints.put("ggk/tclist", call -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject used : s.table("ggk")) {
				if (used.get("yhid").getAsInt() == call.user.get("yhid").getAsInt()) {
					JsonObject pkg = code(s, used.get("kh").getAsString()).deepCopy();
					pkg.addProperty("bbid", used.get("bbid").getAsInt());
					rows.add(pkg);
				}
			}
			return StubServer.page(rows, call);
		});
	}

	/**
	 * Credits the user (and baby bbid, 0 for none) for one action and puts the reward fields
	 * (wdsbh, czzbh, curSx, cjklq, up) on the reply. Actions are named by the endpoint that
	 * rewards them, e.g. "bbym/save".
	 */
	public static void apply(StubServer s, JsonObject user, int bbid, String action, JsonObject reply) {
		if (user == null) {
			return;
		}
		try {
			JsonObject data = s.data("rewards");
			JsonObject row = new JsonObject();
			row.addProperty("yhid", user.get("yhid").getAsInt());
			row.addProperty("bbid", bbid);
			row.addProperty("action", action);
			s.table("actions").add(row);

			JsonObject reward = data.getAsJsonObject("actions").getAsJsonObject(action);
			int wds = reward != null && reward.has("wds") ? reward.get("wds").getAsInt() : 0;
			int jy = reward != null && reward.has("jy") ? reward.get("jy").getAsInt() : 0;
			user.addProperty("wds", user.get("wds").getAsInt() + wds);
			int up = 0;
			int curSx = 0;
			JsonObject baby = Account.baby(user, bbid);
			if (baby != null) {
				baby.addProperty("jy", baby.get("jy").getAsInt() + jy);
				JsonArray levels = data.getAsJsonArray("levels");
				int jb = baby.get("jb").getAsInt();
				if (jb <= levels.size() && baby.get("jy").getAsInt() >= baby.get("sx").getAsInt()) {
					baby.addProperty("jb", jb + 1);
					baby.add("sx", levels.get(Math.min(jb, levels.size() - 1)));
					up = 1;
				}
				curSx = baby.get("sx").getAsInt();
			} else {
				jy = 0;
			}
			reply.addProperty("wdsbh", wds);
			reply.addProperty("czzbh", jy);
			reply.addProperty("curSx", curSx);
			reply.addProperty("cjklq", cjklq(s, user));
			reply.addProperty("up", up);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The gift activities, with their stock as exchanges have left it (loaded from the data once). */
	private static List<JsonObject> gifts(StubServer s) throws Exception {
		List<JsonObject> table = s.table("lphd");
		if (table.isEmpty()) {
			JsonObject activity = s.data("rewards").getAsJsonObject("gifts");
			for (JsonElement e : activity.getAsJsonArray("mxList")) {
				e.getAsJsonObject().add("lphdzbid", activity.get("lphdzbid"));
			}
			table.add(activity);
		}
		return table;
	}

	private static JsonObject saveGift(StubServer s, StubServer.Call call) throws Exception {
		for (JsonObject activity : gifts(s)) {
			if (activity.get("lphdzbid").getAsInt() != call.num("lphdzbid")) {
				continue;
			}
			for (JsonElement e : activity.getAsJsonArray("mxList")) {
				JsonObject gift = e.getAsJsonObject();
				if (gift.get("lpid").getAsInt() != call.num("lpid")) {
					continue;
				}
				Date now = new Date();
				if (now.before(TIME.parse(activity.get("kssj").getAsString())) || now.after(TIME.parse(activity.get("jzsj").getAsString()))) {
					return StubServer.fail("9", "不在活动时间内");
				}
				int wds = call.user.get("wds").getAsInt();
				if (wds < gift.get("wd").getAsInt()) {
					return StubServer.fail("9", "您的卫豆不足，无法兑换");
				}
				if (gift.get("zsl").getAsInt() - gift.get("ydsl").getAsInt() <= 0) {
					return StubServer.fail("9", "该礼品已兑换完");
				}
				call.user.addProperty("wds", wds - gift.get("wd").getAsInt());
				gift.addProperty("ydsl", gift.get("ydsl").getAsInt() + 1);
				JsonObject row = new JsonObject();
				row.addProperty("lpdhid", s.newId());
				row.addProperty("yhid", call.user.get("yhid").getAsInt());
				row.add("lphdzbid", gift.get("lphdzbid"));
				row.add("lpid", gift.get("lpid"));
				row.add("lpm", gift.get("lpm"));
				row.add("jg", gift.get("jg"));
				row.addProperty("sj", TIME.format(now));
				s.table("lpdh").add(row);
				return StubServer.ok();
			}
		}
		return StubServer.fail("9", "礼品不存在");
	}

	/** How many times the user did the achievement's actions. */
	private static int count(StubServer s, JsonObject user, JsonObject achievement) {
		int n = 0;
		for (JsonObject row : s.table("actions")) {
			if (row.get("yhid").getAsInt() == user.get("yhid").getAsInt()
					&& achievement.getAsJsonArray("actions").contains(row.get("action"))) {
				n++;
			}
		}
		return n;
	}

	/** The user's claim record of an achievement (its cjjb is the level being worked on), or null before the first claim. */
	private static JsonObject claimed(StubServer s, JsonObject user, String cjbh) {
		for (JsonObject row : s.table("cj")) {
			if (row.get("yhid").getAsInt() == user.get("yhid").getAsInt() && row.get("cjbh").getAsString().equals(cjbh)) {
				return row;
			}
		}
		return null;
	}

	private static int level(StubServer s, JsonObject user, String cjbh) {
		JsonObject row = claimed(s, user, cjbh);
		return row == null ? 1 : row.get("cjjb").getAsInt();
	}

	/** An achievement as the glory wall shows it: progress, target and reward of its current level. */
	private static JsonObject achievement(StubServer s, JsonObject user, JsonObject a) {
		int cjjb = level(s, user, a.get("cjbh").getAsString());
		JsonArray mb = a.getAsJsonArray("mb");
		JsonObject row = new JsonObject();
		row.add("cjbh", a.get("cjbh"));
		row.add("cjmc", a.get("cjmc"));
		row.add("bz", a.get("bz"));
		row.add("wds", a.get("wds"));
		row.addProperty("cjjb", cjjb);
		row.addProperty("cjsl", count(s, user, a));
		row.addProperty("cjzsl", mb.get(Math.min(cjjb, mb.size()) - 1).getAsInt());
		return row;
	}

	/** cjklq, kept on the user too: 1 when some achievement has reached its target and is not yet claimed. */
	private static int cjklq(StubServer s, JsonObject user) throws Exception {
		int cjklq = 0;
		for (JsonElement e : s.data("rewards").getAsJsonArray("achievements")) {
			JsonObject row = achievement(s, user, e.getAsJsonObject());
			if (row.get("cjjb").getAsInt() <= e.getAsJsonObject().getAsJsonArray("mb").size()
					&& row.get("cjsl").getAsInt() >= row.get("cjzsl").getAsInt()) {
				cjklq = 1;
			}
		}
		user.addProperty("cjklq", cjklq);
		return cjklq;
	}

	private static JsonObject claim(StubServer s, StubServer.Call call) throws Exception {
		for (JsonElement e : s.data("rewards").getAsJsonArray("achievements")) {
			JsonObject a = e.getAsJsonObject();
			if (!a.get("cjbh").getAsString().equals(call.str("cjbh"))) {
				continue;
			}
			JsonObject row = achievement(s, call.user, a);
			int cjjb = row.get("cjjb").getAsInt();
			if (cjjb != call.num("cjjb") || cjjb > a.getAsJsonArray("mb").size()) {
				return StubServer.fail("9", "该成就已兑换");
			}
			if (row.get("cjsl").getAsInt() < row.get("cjzsl").getAsInt()) {
				return StubServer.fail("9", "未达到兑换条件");
			}
			JsonObject level = claimed(s, call.user, a.get("cjbh").getAsString());
			if (level == null) {
				level = new JsonObject();
				level.addProperty("yhid", call.user.get("yhid").getAsInt());
				level.add("cjbh", a.get("cjbh"));
				s.table("cj").add(level);
			}
			level.addProperty("cjjb", cjjb + 1);
			call.user.addProperty("wds", call.user.get("wds").getAsInt() + a.get("wds").getAsInt());
			JsonObject reply = StubServer.ok();
			reply.addProperty("cjklq", cjklq(s, call.user));
			for (String key : new String[] {"cjbh", "cjmc", "cjjb", "cjsl", "cjzsl"}) {
				reply.add(key, achievement(s, call.user, a).get(key));
			}
			reply.add("wds", a.get("wds"));
			reply.add("xzbh", a.get("xzbh"));
			reply.add("xzmc", a.get("xzmc"));
			return reply;
		}
		return StubServer.fail("9", "没有这个成就");
	}

	/** The exchange-code package of the data with this card number, or null. */
	private static JsonObject code(StubServer s, String kh) throws Exception {
		for (JsonElement e : s.data("rewards").getAsJsonArray("codes")) {
			if (e.getAsJsonObject().get("kh").getAsString().equals(kh)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The refusal for a code that can't be redeemed (unknown or used), or null. */
	private static JsonObject checkCode(StubServer s, String kh) throws Exception {
		if (code(s, kh) == null) {
			return StubServer.fail("9", "兑换码无效");
		}
		for (JsonObject used : s.table("ggk")) {
			if (used.get("kh").getAsString().equals(kh)) {
				return StubServer.fail("9", "该兑换码已使用");
			}
		}
		return null;
	}

	private static JsonObject redeem(StubServer s, StubServer.Call call) throws Exception {
		JsonObject refused = checkCode(s, call.str("kh"));
		if (refused != null) {
			return refused;
		}
		if (Account.baby(call.user, call.num("bbid")) == null) {
			return StubServer.fail("9", "请选择宝贝");
		}
		JsonObject pkg = code(s, call.str("kh"));
		JsonObject used = new JsonObject();
		used.add("kh", pkg.get("kh"));
		used.addProperty("yhid", call.user.get("yhid").getAsInt());
		used.addProperty("bbid", call.num("bbid"));
		s.table("ggk").add(used);
		JsonObject reply = StubServer.ok();
		apply(s, call.user, call.num("bbid"), "ggk/ggkdh", reply);
		reply.add("xsbt", pkg.get("xsbt"));
		JsonArray results = new JsonArray();
		for (JsonElement e : pkg.getAsJsonArray("zdlist")) {
			JsonObject form = new JsonObject();
			for (String key : new String[] {"pgbbh", "synld", "mc"}) {
				form.add(key, e.getAsJsonObject().get(key));
			}
			results.add(form);
		}
		reply.add("results", results);
		return reply;
	}
}
