package kr.go.syvatia.disasteralert_eng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Starts the stand-in API server (stubs/server/apiserver) around each test, as the app's HTTP proxy, in a new process. */
public class ApiStandIn extends ExternalResource {
	public ApiServer server;

	@Override
	protected void before() throws Exception {
		// the push library's statics, which a thread of an earlier test may have set again
		PushTestSupport.newProcess();
		// Port 0 lets the server pick a free port, which is read back through server.port().
		server = new ApiServer(0, Paths.get("stubs/server/apiserver/data"), Paths.get("src/main/assets/AESenc"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Override
	protected void after() {
		server.stop();
		// Cleared so a later test does not route through a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** lets the replies of the io thread reach the main thread until done holds */
	public static void until(BooleanSupplier done) throws InterruptedException {
		// Runs at most 500 rounds of about 10 ms each, roughly five seconds. If done still does
		// not hold, the assertion then fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}
}
