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
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(10);
		}
	}
}
