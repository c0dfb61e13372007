/* Stand-in server: users, logins and tokens. */
package com.melvitia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Account {

	static void register(StubServer s) {
		s.endpoints.put("users/login", call -> {
			JsonObject user = s.users.get(call.str("sjh"));
			if (user == null || !user.get("mm").getAsString().equals(call.str("mm"))) {
				return StubServer.fail("0", "手机号或密码错误");
			}
			return loginReply(s, user);
		});
	}

	/** A new user with phone number and password hash (as the app hashes it). */
	public static JsonObject newUser(StubServer s, String sjh, String mm) {
		JsonObject user = new JsonObject();
		user.addProperty("yhid", s.newId());
		user.addProperty("sjh", sjh);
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
		JsonObject reply = user.deepCopy();
		reply.remove("mm");
		reply.addProperty("code", "1");
		reply.addProperty("token", s.newToken(user));
		JsonObject keys = new JsonObject();
		keys.addProperty("accessKeyId", "stand-in");
		keys.addProperty("accessKeySecret", "stand-in");
		keys.addProperty("securityToken", s.newId() + "");
		keys.addProperty("endpoint", "http://oss.babycare.example");
		keys.addProperty("bucketName", "wbaobei");
		keys.addProperty("expireSeconds", 3600);
		reply.add("accessKeys", keys);
		return reply;
	}
}
