/* Stand-in server: users, logins and tokens; registration and passwords with SMS codes; profile and push ids. */
package com.melvitia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;

/**
 * Adds the account endpoints to the server's endpoint map. Each one reads request fields through
 * the call and changes shared state: the users map, keyed by phone number, and the "sms" table.
 * Registration takes three requests tied together by the message id dxid. messages/hqyzm stores a
 * six-digit code with its send time, messages/yzyzm marks that message verified, and
 * users/register consumes it and creates the user. A password reset takes two, because users/zhmm
 * checks and consumes the code itself. Endpoints wrapped by signedIn need a user on the call, and
 * login and registration both answer through loginReply.
 */
public class Account {

	/** How long an SMS code is valid. */
	public static final long CODE_MILLIS = 5 * 60 * 1000;
	private static final Random RANDOM = new Random();

	static void register(StubServer s) {
		s.endpoints.put("users/login", call -> {
			JsonObject user = s.users.get(call.str("sjh"));
			// An unknown phone and a wrong password get the same failure, so the reply does not
			// tell which one was wrong. The stored mm is compared as an exact string.
			if (user == null || !user.get("mm").getAsString().equals(call.str("mm"))) {
				return StubServer.fail("0", "手机号或密码错误");
			}
			JsonObject reply = loginReply(s, user);
			// The reply is built first so that Rewards.apply gets it to work on, and 0 is passed
			// as the baby id.
			Rewards.apply(s, user, 0, "users/login", reply);
			return reply;
		});
		s.endpoints.put("messages/hqyzm", call -> s.users.containsKey(call.str("sjh"))
				? StubServer.fail("0", "该手机号已注册") : sendCode(s, call.str("sjh")));
		s.endpoints.put("messages/yzyzm", call -> {
			JsonObject sms = checkCode(s, call);
			if (sms == null) {
				return StubServer.fail("0", "验证码错误或已过期");
			}
			// The message is marked rather than removed, so users/register can still find it by
			// dxid and phone.
			sms.addProperty("verified", true);
			return StubServer.ok();
		});
		s.endpoints.put("users/register", call -> {
			JsonObject sms = sms(s, call.str("dxid"), call.str("sjh"));
			// Only a message marked by messages/yzyzm passes. The expiry is not checked again
			// here, so a verified message stays usable until it is consumed.
			if (sms == null || !sms.has("verified")) {
				return StubServer.fail("0", "请先验证手机号");
			}
			if (s.users.containsKey(call.str("sjh"))) {
				return StubServer.fail("0", "该手机号已注册");
			}
			// Removing the message makes each verification good for one registration: a second
			// users/register with the same dxid fails.
			s.table("sms").remove(sms);
			return loginReply(s, newUser(s, call.str("sjh"), call.str("mm")));
		});
		s.endpoints.put("messages/hqyzmzhmm", call -> s.users.containsKey(call.str("sjh"))
				? sendCode(s, call.str("sjh")) : StubServer.fail("0", "该手机号未注册"));
		s.endpoints.put("users/zhmm", call -> {
			JsonObject sms = checkCode(s, call);
			if (sms == null) {
				return StubServer.fail("0", "验证码错误或已过期");
			}
			// Removing it makes the code single-use; the new password xmm then replaces mm exactly
			// as sent.
			s.table("sms").remove(sms);
			s.users.get(call.str("sjh")).addProperty("mm", call.str("xmm"));
			return StubServer.ok();
		});
		s.endpoints.put("users/xgmm", signedIn(call -> {
			if (!call.user.get("mm").getAsString().equals(call.str("ymm"))) {
				return StubServer.fail("0", "原密码错误");
			}
			call.user.addProperty("mm", call.str("xmm"));
			JsonObject reply = StubServer.ok();
			Rewards.apply(s, call.user, 0, "users/xgmm", reply);
			return reply;
		}));
		s.endpoints.put("users/yhxx", signedIn(call -> {
			// Only these four fields are copied, as the JSON values sent. Fields absent from the
			// body keep their old values.
			for (String key : new String[] { "mc", "xb", "yx", "dz" }) {
				if (call.body.has(key)) {
					call.user.add(key, call.body.get(key));
				}
			}
			return StubServer.ok();
		}));
		s.endpoints.put("users/yhtx", signedIn(call -> {
			call.user.addProperty("txtpm", call.str("txtpm"));
			// For yhid 7 and txtpm "a.jpg", tpdz becomes OSS_HOST followed by "7/a.jpg".
			call.user.addProperty("tpdz", Records.OSS_HOST + call.user.get("yhid").getAsInt() + "/" + call.str("txtpm"));
			return StubServer.ok();
		}));
		s.endpoints.put("users/refresh", signedIn(call -> {
			JsonObject reply = StubServer.ok();
			reply.addProperty("token", s.newToken(call.user));
			reply.add("accessKeys", ossKeys(s));
			return reply;
		}));
		s.endpoints.put("users/yhzl", signedIn(call -> {
			for (String key : new String[] { "channelid", "regid" }) {
				if (call.str(key) != null) {
					call.user.addProperty(key, call.str(key));
				}
			}
			return StubServer.ok();
		}));
	}

	/** Endpoints for a signed-in user: a request without a token is answered "01". */
	private static StubServer.Endpoint signedIn(StubServer.Endpoint endpoint) {
		// The wrapped endpoint only runs with a user on the call, so its code can use call.user
		// without testing for null.
		return call -> call.user == null ? StubServer.fail("01", "请先登录") : endpoint.handle(call);
	}

	/** The SMS gateway: a random code for the phone, written to the log; answers its message id. */
	private static JsonObject sendCode(StubServer s, String sjh) {
		JsonObject sms = new JsonObject();
		sms.addProperty("dxid", String.valueOf(s.newId()));
		sms.addProperty("sjh", sjh);
		// nextInt(1000000) gives 0 to 999999, padded to six digits, so 4217 becomes "004217". Each
		// request stores a new message, and earlier ones stay in the table.
		sms.addProperty("yzm", String.format("%06d", RANDOM.nextInt(1000000)));
		sms.addProperty("time", System.currentTimeMillis());
		s.table("sms").add(sms);
		s.log("SMS to " + sjh + ": 验证码 " + sms.get("yzm").getAsString());
		JsonObject reply = StubServer.ok();
		reply.add("dxid", sms.get("dxid"));
		return reply;
	}

	private static JsonObject sms(StubServer s, String dxid, String sjh) {
		for (JsonObject sms : s.table("sms")) {
			// Both fields must match, so a dxid only works together with the phone it was sent to.
			// The first such message is returned, or null if there is none.
			if (sms.get("dxid").getAsString().equals(dxid) && sms.get("sjh").getAsString().equals(sjh)) {
				return sms;
			}
		}
		return null;
	}

	/** The message the request's code answers, if the code is right and not expired. */
	private static JsonObject checkCode(StubServer s, StubServer.Call call) {
		JsonObject sms = sms(s, call.str("dxid"), call.str("sjh"));
		// The send time is in milliseconds. A code checked 300000 ms after sending still passes,
		// and one checked at 300001 ms fails. A missing yzm never equals the stored code, so it
		// fails too.
		if (sms == null || !sms.get("yzm").getAsString().equals(call.str("yzm"))
				|| System.currentTimeMillis() - sms.get("time").getAsLong() > CODE_MILLIS) {
			return null;
		}
		return sms;
	}

	/** A new user with phone number and password hash (as the app hashes it). */
	public static JsonObject newUser(StubServer s, String sjh, String mm) {
		JsonObject user = new JsonObject();
		user.addProperty("yhid", s.newId());
		user.addProperty("sjh", sjh);
		// bh starts as the phone number. The user is put under the phone, replacing any user
		// already there, which is why the endpoints check for one first.
		user.addProperty("bh", sjh);
		user.addProperty("mm", mm);
		user.addProperty("xb", 1);
		user.addProperty("wds", 0);
		user.addProperty("cjklq", 0);
		user.add("bbList", new JsonArray());
		s.users.put(sjh, user);
		return user;
	}

	/** A new baby on the user, with the counters and level a new baby starts with. */
	public static JsonObject newBaby(StubServer s, JsonObject user, String name, String birthday, int sex) {
		JsonObject baby = new JsonObject();
		baby.addProperty("yhid", user.get("yhid").getAsInt());
		baby.addProperty("bbid", s.newId());
		baby.addProperty("mc", name);
		baby.addProperty("xb", sex);
		baby.addProperty("csrq", birthday);
		baby.addProperty("txtpm", "");
		baby.addProperty("tpdz", "");
		baby.addProperty("jb", 1);
		baby.addProperty("jy", 0);
		baby.addProperty("sx", 100);
		baby.addProperty("bbpgbsl", 0);
		baby.addProperty("bbtjsl", 0);
		baby.addProperty("bbymsl", 0);
		user.getAsJsonArray("bbList").add(baby);
		return baby;
	}

	/** The user's baby with this id, or null. */
	public static JsonObject baby(JsonObject user, int bbid) {
		for (com.google.gson.JsonElement e : user.getAsJsonArray("bbList")) {
			if (e.getAsJsonObject().get("bbid").getAsInt() == bbid) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** What a login answers: the user (without the password), a new token and OSS access keys. */
	public static JsonObject loginReply(StubServer s, JsonObject user) {
		// This is a deep copy, so removing mm from the reply leaves the stored password in place.
		// Every login issues a new token.
		JsonObject reply = user.deepCopy();
		reply.remove("mm");
		reply.addProperty("code", "1");
		reply.addProperty("token", s.newToken(user));
		reply.add("accessKeys", ossKeys(s));
		return reply;
	}

	/** New STS keys for the OSS stand-in. */
	private static JsonObject ossKeys(StubServer s) {
		JsonObject keys = new JsonObject();
		keys.addProperty("accessKeyId", "stand-in");
		keys.addProperty("accessKeySecret", "stand-in");
		// Only securityToken changes between calls, taken from newId; expireSeconds 3600 is one
		// hour.
		keys.addProperty("securityToken", s.newId() + "");
		keys.addProperty("endpoint", "http://oss.babycare.example");
		keys.addProperty("bucketName", "wbaobei");
		keys.addProperty("expireSeconds", 3600);
		return keys;
	}
}
