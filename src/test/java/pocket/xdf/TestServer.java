/*
 * Keeps one SchoolServer for the whole run and points NetWork.serverUrl at it. Tests then drive
 * the app's asynchronous requests by pumping the main looper until a condition holds. run and
 * login wait on a network task's finish listener in the same way.
 */
package pocket.xdf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import pocket.xdf.utility.NetWork;
import school.server.SchoolServer;

/** The replacement server for the tests, and the wait for the app's requests. */
public class TestServer {
	static SchoolServer server;

	/** Starts the server once and points the app's setting at it. */
	public static SchoolServer start() throws Exception {
		// Port 0 lets the server take a free port; the static makes later calls reuse it, yet the
		// URL is reassigned on each call because tests point it at an unreachable address.
		if (server == null)
			server = SchoolServer.start(0);
		NetWork.serverUrl = server.url();
		return server;
	}

	/**
	 * Runs the UI thread until done holds (the requests come back on it); its clock moves with
	 * the real one, so delayed messages run too.
	 */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each pass advances the looper 10 ms and runs what is due, then sleeps so that
			// background threads can post their answers.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(10);
		}
	}

	/** Runs a task as the app does and waits for its answer. */
	public static <T extends NetWork.NewWorkTask> T run(T task, Object... args) throws InterruptedException {
		// A one-element array, because the lambda can only capture effectively final variables.
		final boolean[] done = new boolean[1];
		task.setOnFinishedListener(t -> done[0] = true);
		task.execute(args);
		idleUntil(() -> done[0]);
		return task;
	}

	/** Logs in as a user does (with a refresh token). */
	public static NetWork.NetWorkLogin login(String name, String password) throws InterruptedException {
		NetWork.NetWorkLogin task = new NetWork.NetWorkLogin();
		task.param0 = name;
		task.param1 = password;
		// Also requests a refresh token, which the launcher test saves and reuses.
		task.bGetFreshToken = true;
		return run(task);
	}
}
