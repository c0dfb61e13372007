/*
 * Checks the network layer against the stub server supplied by AppTestBase. It covers a blocking
 * postDataSerial call, asynchronous NetTask calls, and how replies are routed to a NetListener by
 * outcome and request code.
 */
package com.melvitia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvitia.comm.bean.LoginReBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.event.NetListener;
import com.melvitia.stub.Account;
import com.melvitia.wbaobei.AppTestBase;
import com.melvitia.wbaobei.util.Tool;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ConnectionTest extends AppTestBase {

	/**
	 * Builds the login body the way the app sends it: phone, MD5 of the password, type 2. The code
	 * given here comes back in the listener callbacks.
	 */
	private RequestBean login(String password, int code) {
		LoginReBean bean = new LoginReBean();
		bean.setPhoneNumber("13800000000");
		bean.setmm(Tool.md5(password));
		bean.setLx(2);
		return new RequestBean(bean.toJsonString(), "test", code);
	}

	@Test
	public void requestsReachTheServerSettingAndReportByCode() throws Exception {
		Account.newUser(server, "13800000000", Tool.md5("secret1"));
		String reply = Connection.getConnection().postDataSerial(login("secret1", 3), "users/login");
		LoginRspBean user = LoginRspBean.fromJson(reply, LoginRspBean.class);
		assertEquals("1", user.getcode());
		assertEquals("13800000000", user.sjh);
		// The returned token must be one the server handed out.
		assertTrue(server.tokens.containsKey(user.gettoken()));

		final List<String> seen = new ArrayList<>();
		NetListener listener = new NetListener() {
			public void netResultSuccess(String result, int code) { seen.add("ok" + code); }
			public void netResultFailedShow(String result, int code) { seen.add("show" + code + LoginRspBean.fromJson(result, LoginRspBean.class).getMessage()); }
			public void netResultFailedNotShow(String result, int code) { seen.add("hide" + code); }
		};
		// The right and the wrong password run as two concurrent tasks, so results are checked by
		// membership, not by order.
		for (String password : new String[] { "secret1", "wrong" }) {
			// The task gets a fixed address, yet the test passes only if the request reaches the
			// stub server, which holds this account.
			NetTask task = new NetTask("https://app.vendor.example/api/users/login", false);
			task.setNetListener(listener);
			task.execute(login(password, 3));
		}
		waitFor(() -> seen.size() == 2);
		assertTrue(seen.contains("ok3"));
		// A refused login goes to netResultFailedShow with the server's message appended.
		assertTrue(seen.contains("show3手机号或密码错误"));
	}

	@Test
	public void unknownTokenAnswersTokenInvalidAndNoServerGivesNull() throws Exception {
		String reply = Connection.getConnection().postDataSerial(new RequestBean("{\"token\":\"gone\"}", "test", 8), "users/refresh");
		// An unknown token is answered with code 01. Once the server is stopped, the serial call
		// yields null instead of throwing.
		assertEquals("01", LoginRspBean.fromJson(reply, LoginRspBean.class).getcode());
		server.stop();
		assertNull(Connection.getConnection().postDataSerial(login("secret1", 3), "users/login"));
	}
}
