package com.melvitia.wbaobei;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melvitia.net.Connection;
import com.melvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Runs the app in Robolectric against the stand-in server, playing Android's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		System.setProperty("oss.dir", Files.createTempDirectory("oss").toString());
		server = StubServer.start(0);
		System.setProperty(Connection.SERVER, server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(app(), cls));
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the activity the app started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> expected) throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return launch(expected, intent);
	}

	/** Runs the main looper until the condition holds (background threads get the time they need). */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
