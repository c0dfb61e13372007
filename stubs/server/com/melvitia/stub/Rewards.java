/* Stand-in server: points (卫豆) and experience for what the user does. */
package com.melvitia.stub;

import com.google.gson.JsonObject;

public class Rewards {

	static void register(StubServer s) {
	}

	/**
	 * Credits the user (and baby bbid, 0 for none) for one action and puts the reward fields
	 * (wdsbh, czzbh, curSx, cjklq, up) on the reply. Actions are named by the endpoint that
	 * rewards them, e.g. "bbym/save".
	 */
	public static void apply(StubServer s, JsonObject user, int bbid, String action, JsonObject reply) {
	}
}
