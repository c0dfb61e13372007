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
