/*
 * Runs MainActivity under Robolectric against Python stub servers to check the version and payment
 * screens, and drives XmSocketClient directly. Each stub is a child process that must print
 * "ready" first and then logs each request as a line the test reads; stopStub kills it after every
 * test. screen polls the info text while idling the main looper, because show posts to the UI
 * thread.
 */
package com.xm.aircraft.dangbeitv;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.xm.version.CheckVersionCallBack;
import com.xm.version.XmSocketClient;

import elsavio.ThirdPayData;
import elsavio.ThirdXmSdk;
import elsavio.alipay.AlipayConfig;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	private Process stub;

	private BufferedReader stubLog;

	/** Idles the main looper until the screen shows something matching {@code expect}; returns the screen. */
	static String screen(Activity activity, String expect) throws InterruptedException {
		TextView info = activity.findViewById(R.id.info);
		// Up to 400 rounds of 50 ms, about 20 seconds, then returns the text anyway, so the
		// assertion shows what appeared.
		for (int i = 0; i < 400 && !Pattern.compile(expect).matcher(info.getText()).find(); i++) {
			Thread.sleep(50);
			// Idling runs the Runnables that show posted from the socket thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return info.getText().toString();
	}

	private void startStub(String... command) throws Exception {
		// Stderr is inherited so stub errors appear in the test output; stdout is piped for the
		// request log.
		stub = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		stubLog = new BufferedReader(new InputStreamReader(stub.getInputStream()));
		// Blocks until the stub's first line; any other line fails before the activity starts.
		assertEquals("ready", stubLog.readLine());
	}

	@After
	public void stopStub() throws InterruptedException {
		if (stub != null) {
			stub.destroy();
			stub.waitFor();
		}
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void versionCheckShowsNewerVersion() throws Exception {
		startStub("python3", "stubs/version_server.py", "9.9");
		// The stub answers 9.9, which differs from the app's 1.0, so the update message is
		// expected.
		assertThat(screen(start(), "Newest|error"), containsString("Newest version 9.9: update available"));
		assertEquals("request 1.0", stubLog.readLine());
	}

	@Test
	public void versionCheckErrors() throws Exception {
		// With no stub running the connection fails, and the screen must report error -1.
		assertThat(screen(start(), "error"), containsString("error -1"));
	}

	/**
	 * A Vector because callbacks arrive on the client's thread while the test thread reads.
	 */
	private final Vector<Integer> calls = new Vector<Integer>();

	/** A lone version client's callbacks in 6.5 s on an empty request, 0 a reply. */
	private Vector<Integer> versionClient(ServerSocket cutter) throws Exception {
		XmSocketClient client = new XmSocketClient(new CheckVersionCallBack() {
			public void ReceivDataFinishCallBack() {
				calls.add(0);
			}

			public void SocketErro(int code) {
				calls.add(code);
			}
		});
		// An empty request: only the length prefix, whose value 4 counts itself.
		client.SendMsg(new byte[] { 0, 0, 0, 4 }, 4);
		client.StartThread();
		if (cutter != null)
			try (Socket cut = cutter.accept()) {
				// Acts as the server and sends a frame claiming 9 bytes but holding 5, then
				// closes, giving a truncated reply.
				cut.getOutputStream().write(new byte[] { 0, 0, 0, 9, '1' });
			}
		// Waits past any timeout so late or repeated callbacks would also be counted.
		Thread.sleep(6500);
		client.StopThread();
		return calls;
	}

	@Test
	public void versionClientCallsBackOnce() throws Exception {
		// Binds port 8000, where the client connects, so the test itself plays the server.
		try (ServerSocket server = new ServerSocket(8000)) {
			// The truncated reply must cause exactly one callback, error -2.
			assertEquals(Arrays.asList(-2), versionClient(server));
		}
		// Clearing keeps the second run's count separate.
		calls.clear();
		startStub("python3", "stubs/version_server.py", "9.9");
		// With the real stub, exactly one success callback and no error.
		assertEquals(Arrays.asList(0), versionClient(null));
	}

	@Test
	public void payShowsQrCode() throws Exception {
		// The gateway stub on port 8090 receives the signing key; payFailures shows that a request
		// signed with another key fails.
		startStub("python3", "stubs/alipay_gateway.py", "8090", AlipayConfig.key);
		MainActivity activity = start();
		activity.findViewById(R.id.pay).performClick();
		String screen = screen(activity, "Order|failed");
		String request = stubLog.readLine();
		// Each form field must appear in the logged request line.
		for (String field : new String[] { "service=alipay.acquire.precreate", "partner=" + AlipayConfig.partner,
				"out_trade_no=" + ThirdPayData.mThirdPayData.getOrderid(), "total_fee=0.01",
				"notify_url=http://localhost/notify/alipaytv" })
			assertThat(request, containsString(field));
		// The QR address comes from the stub's port.
		assertThat(screen, containsString("Order " + ThirdPayData.mThirdPayData.getOrderid()
				+ ", price 0.01: scan http://localhost:8090/qr/"));
	}

	@Test
	public void payFailures() throws Exception {
		startStub("python3", "stubs/alipay_gateway.py", "8090", AlipayConfig.key);
		String key = AlipayConfig.key;
		// A different key breaks the signature; the finally block restores it because AlipayConfig
		// is static and shared by later tests.
		AlipayConfig.key = "another";
		try {
			MainActivity activity = start();
			activity.findViewById(R.id.pay).performClick();
			assertThat(screen(activity, "Order|failed"), containsString("Pay failed"));
		} finally {
			AlipayConfig.key = key;
		}
		MainActivity activity = start();
		// A zero-price order replaces mThirdPayData and is paid directly through the SDK, which
		// must also end in failure.
		new ThirdPayData("free", "p", "0", "1");
		ThirdXmSdk.mThirdXmSdk.xmpay();
		assertThat(screen(activity, "Order|failed"), containsString("Pay failed"));
	}
}
