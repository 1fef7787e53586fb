/*
 * Shows one screen that checks the app version against a server and starts a payment, appending
 * each outcome as a line of the info text. onCreate registers a pay-result listener, initialises
 * the SDK, wires the pay button, then sends the version name through XmSocketClient. Replies and
 * errors return through the CheckVersionCallBack methods and reach the view through show.
 */
package com.xm.aircraft.dangbeitv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xm.version.CheckVersionCallBack;
import com.xm.version.Nets;
import com.xm.version.XmSocketClient;

import java.nio.ByteBuffer;
import java.util.UUID;

import elsavio.ThirdPayData;
import elsavio.ThirdXmPay;
import elsavio.ThirdXmSdk;
import elsavio.tv.ThirdSdkAlipay;

public class MainActivity extends Activity implements CheckVersionCallBack {

	private TextView mInfo = null;

	private String mVersion = null;

	private XmSocketClient mClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mInfo = findViewById(R.id.info);
		new ThirdXmPay() {
			@Override
			public void payResult(int result, String pic, String price, String orderid, String productNum) {
				// Only result 5 shows the QR text with order, price and picture; every other code
				// is reported as a failure.
				show(result == 5 ? getString(R.string.pay_qr, orderid, price, pic) : getString(R.string.pay_failed));
			}
		};
		new ThirdSdkAlipay().xminitsdk();
		findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order id is a random UUID without dashes, 32 hex characters; the constructor
				// publishes the object as ThirdPayData.mThirdPayData, so it need not be kept here.
				new ThirdPayData(UUID.randomUUID().toString().replace("-", ""), getString(R.string.product),
						getString(R.string.price), "1");
				ThirdXmSdk.mThirdXmSdk.xmpay();
			}
		});

		try {
			mVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		byte[] body = mVersion.getBytes();
		mClient = new XmSocketClient(this);
		// The frame is a 4-byte big-endian length that counts itself, then the body: version "1.0"
		// gives length 7 and 7 bytes sent.
		mClient.SendMsg(ByteBuffer.allocate(4 + body.length).putInt(4 + body.length).put(body).array(), 4 + body.length);
		mClient.StartThread();
	}

	@Override
	protected void onDestroy() {
		mClient.StopThread();
		ThirdXmSdk.mThirdXmSdk.xmdestroy();
		super.onDestroy();
	}

	// 版本服务器的回调在socket线程里
	@Override
	public void ReceivDataFinishCallBack() {
		Nets reply = mClient.GetRecVec().remove(0);
		mClient.StopThread();
		mClient.CloseSocket();
		// Skips the reply's 4-byte length prefix; the rest is the newest version name.
		String newest = new String(reply.data, 4, reply.length - 4);
		show(getString(newest.equals(mVersion) ? R.string.version_current : R.string.version_update, newest));
	}

	@Override
	public void SocketErro(int code) {
		mClient.StopThread();
		show(getString(R.string.version_error, code));
	}

	/**
	 * Posts the append, so callers on any thread can report.
	 */
	private void show(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				mInfo.append(msg + "\n");
			}
		});
	}
}
