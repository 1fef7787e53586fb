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
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		for (int i = 0; i < 400 && !Pattern.compile(expect).matcher(info.getText()).find(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return info.getText().toString();
	}

	private void startStub(String... command) throws Exception {
		stub = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		stubLog = new BufferedReader(new InputStreamReader(stub.getInputStream()));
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
		assertThat(screen(start(), "Newest|error"), containsString("Newest version 9.9: update available"));
		assertEquals("request 1.0", stubLog.readLine());
	}

	@Test
	public void versionCheckErrors() throws Exception {
		assertThat(screen(start(), "error"), containsString("error -1"));
		try (ServerSocket silent = new ServerSocket(8000)) {
			assertThat(screen(start(), "error"), containsString("error -2"));
		}
	}

	@Test
	public void payShowsQrCode() throws Exception {
		startStub("python3", "stubs/alipay_gateway.py", "8090", AlipayConfig.key);
		MainActivity activity = start();
		activity.findViewById(R.id.pay).performClick();
		String screen = screen(activity, "Order|failed");
		String request = stubLog.readLine();
		for (String field : new String[] { "service=alipay.acquire.precreate", "partner=" + AlipayConfig.partner,
				"out_trade_no=" + ThirdPayData.mThirdPayData.getOrderid(), "total_fee=0.01",
				"notify_url=http://localhost/notify/alipaytv" })
			assertThat(request, containsString(field));
		assertThat(screen, containsString("Order " + ThirdPayData.mThirdPayData.getOrderid()
				+ ", price 0.01: scan http://localhost:8090/qr/"));
	}

	@Test
	public void payFailures() throws Exception {
		startStub("python3", "stubs/alipay_gateway.py", "8090", AlipayConfig.key);
		String key = AlipayConfig.key;
		AlipayConfig.key = "another";
		try {
			MainActivity activity = start();
			activity.findViewById(R.id.pay).performClick();
			assertThat(screen(activity, "Order|failed"), containsString("Pay failed"));
		} finally {
			AlipayConfig.key = key;
		}
		MainActivity activity = start();
		new ThirdPayData("free", "p", "0", "1");
		ThirdXmSdk.mThirdXmSdk.xmpay();
		assertThat(screen(activity, "Order|failed"), containsString("Pay failed"));
	}
}
