/*
 * Runs a background TCP client that resolves a host name from a string resource, connects with a
 * 5-second timeout, and then polls one socket in a loop. Callers queue outgoing byte frames with
 * SendMsg; each pass of run writes one queued frame, then reads any complete incoming frame into
 * the receive vector and fires ReceivDataFinishCallBack. Each incoming frame starts with a 4-byte
 * big-endian length that counts the header itself. A failed first connection reports
 * SocketErro(-1). If no reply arrives within the timeout after a send, the client reconnects on
 * the next port index, and once the last index is used it reports SocketErro(-2).
 */
package com.xm.version;

import com.xm.aircraft.dangbeitv.GameApplication;
import com.xm.aircraft.dangbeitv.R;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public class XmSocketClient implements Runnable {

	/**
	 * Static, so every instance shares it; init overwrites it from the dnsip resource, and
	 * initSocket resolves it again on every connect.
	 */
	private static String dns = null;

	private int m_nSocketTimeOut = 5;// 5秒

	/**
	 * init replaces all three entries with the same dnsport resource value, so stepping
	 * m_nPortIndex reconnects to the same port; the literals never survive construction.
	 */
	private int[] PORT = new int[] { 8000, 5000, 8002 };// 8000

	private int m_nPortIndex = 0;

	private Socket socket = null;

	private boolean m_bIsConnect = false;

	/**
	 * Caps the reconnects that run makes after a reply timeout; it matches PORT.length, so
	 * m_nPortIndex stays a valid index.
	 */
	private int m_nConnect_Num = 3;

	/**
	 * Time of the last write in milliseconds; 0 means no reply is awaited, so the timeout check in
	 * run is skipped.
	 */
	private long m_lSendTimes = 0;

	private InputStream in = null;

	private OutputStream out = null;

	private static final int int_length = 4;

	private String content = "";

	private Vector<Nets> sendVec;

	private Vector<Nets> recVec;

	/**
	 * Volatile so that a StopThread call from another thread is seen by the polling loop; the loop
	 * stops at its next check and leaves the socket open.
	 */
	private volatile boolean isRun = false;

	CheckVersionCallBack m_CallBack = null;

	public XmSocketClient(CheckVersionCallBack callBack) {
		m_CallBack = callBack;
		init();
	}

	private void init() {
		dns = GameApplication.getInstance().getResources().getString(R.string.dnsip);
		PORT[0] = Integer.parseInt(GameApplication.getInstance().getResources().getString(R.string.dnsport));
		PORT[1] = Integer.parseInt(GameApplication.getInstance().getResources().getString(R.string.dnsport));
		PORT[2] = Integer.parseInt(GameApplication.getInstance().getResources().getString(R.string.dnsport));
		sendVec = new Vector<Nets>();
		recVec = new Vector<Nets>();
	}

	/**
	 * Uses the current m_nPortIndex and closes any previous socket before opening a new one;
	 * m_bIsConnect records the outcome.
	 */
	private void initSocket() {
		try {
			// 进行Dns解析

			InetAddress inetAddress = InetAddress.getByName(dns);
			if (inetAddress != null) {
				String ip_str = inetAddress.getHostAddress();

				if (ip_str != null && !"".equals(ip_str)) {
					System.out.println("wg ip = " + ip_str + " and port = "
							+ PORT[m_nPortIndex]);
					if (socket != null)
						socket.close();
					socket = new Socket();

					// 进行socket连接
					socket.connect(new InetSocketAddress(ip_str,
							PORT[m_nPortIndex]), m_nSocketTimeOut * 1000);

					in = socket.getInputStream();
					out = socket.getOutputStream();
				} else {
					System.out.println("My Erro : wg dns parser erro");
				}
			} else {
				System.out.println("My Erro : wg dns ipv4Address2 parser erro");
			}
		} catch (IOException ex) {
			m_bIsConnect = false;
			ex.printStackTrace();
			System.out.println("login exception" + ex.getMessage());
		}

		// The state comes from the socket object, not from whether the try block threw; a new
		// Socket whose connect failed reports not connected.
		if (socket != null && socket.isConnected()) {
			m_bIsConnect = true;
			System.out.println("socket is connect true");
		} else {
			m_bIsConnect = false;
			System.out.println("socket is connect false");
		}

		// Recursion steps through the indexes: a failure on index 0 tries 1, then 2, then stops,
		// leaving the index at 2.
		if (!m_bIsConnect && m_nPortIndex < PORT.length - 1) {
			m_nPortIndex++;
			initSocket();
		}

	}

	public void StartThread() {
		isRun = true;
		mThread = new Thread(this);
		mThread.start();
		System.out.println("Socket Thread is start");
	}

	public void StopThread() {
		isRun = false;
	}

	public void CloseSocket() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	Thread mThread;

	/**
	 * The array is stored as given, and only its first length bytes are written later; frames go
	 * out in the order they were added.
	 */
	public void SendMsg(byte[] sendBytes, int length) {

		Nets tempNets = new Nets();
		tempNets.data = sendBytes;
		tempNets.length = length;

		sendVec.add(tempNets);
	}

	public void ShowDialog(String msg) {
	}

	@Override
	public void run() {
		System.out.println("Socket Thread is run");
		initSocket();
		if (!m_bIsConnect)
			m_CallBack.SocketErro(-1);
		try {
			while (isRun) {

				if (!socket.isClosed() && // socket是否打开
						socket.isConnected()) {
					// 是否有数据可以发送
					if (!socket.isOutputShutdown())
						SendMessage();

					// 是否有数据需要接收
					if (!socket.isInputShutdown()) {
						boolean rec = ReceivClientMsg();
						if (rec) {
							m_lSendTimes = 0;
							// 回调
							if (m_CallBack != null)
								m_CallBack.ReceivDataFinishCallBack();
						} else {
							// 检测是否超时
							long time_now = System.currentTimeMillis();
							// Example: a frame is sent at t = 10000 ms; if nothing has arrived by
							// a check after t = 15000 ms, the client either reconnects or gives
							// up.
							if (m_lSendTimes > 0 && time_now - m_lSendTimes > m_nSocketTimeOut * 1000) {
								if (m_nPortIndex < m_nConnect_Num - 1) // 重连
								{
									m_nPortIndex++;
									initSocket();
								} else {
									// 端口尝试重连次数已经全部失败
									m_lSendTimes = 0;
									m_CallBack.SocketErro(-2);
								}
							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only after one whole frame has been added to recVec; false means nothing was
	 * waiting, the frame was bad, or a read failed.
	 */
	private boolean ReceivClientMsg() {
		try {
			if (in.available() > 0) {

				// 1先收header
				byte[] head = new byte[int_length];

				int head_length = in.read(head);
				if (head_length < 0)
					throw new EOFException();
				int tempLength_data = 0;
				// A single read may return fewer than 4 bytes, so reading continues until the
				// header is full; end of stream raises EOFException.
				while (head_length < int_length) {
					tempLength_data = in.read(head, head_length, int_length
							- head_length);
					if (tempLength_data < 0)
						throw new EOFException();
					head_length += tempLength_data;
				}

				System.out.println("head_length = " + head_length);
				if (head_length == int_length)// header = 4
				{
					int data_length = byte2int(head);
					System.out.println("all message length = " + data_length);
					// The length includes the header, so a value of 4 or less is rejected, and the
					// header bytes are already consumed. Example: 266 means 262 body bytes follow.
					if (data_length > int_length) {
						// 2开始收data
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						body.write(head, 0, int_length);
						byte[] chunk = new byte[4096];
						int i = 0;
						// Reads at most 4096 bytes at a time and never past this frame's end, so
						// bytes of the next frame stay in the stream.
						while (i < data_length - int_length) {
							int ncount = in.read(chunk, 0,
									Math.min(chunk.length, data_length - int_length - i));
							if (ncount < 0)
								throw new EOFException();
							body.write(chunk, 0, ncount);
							i += ncount;
						}
						byte[] data = body.toByteArray();

						System.out.println("ReceivClientMsg msg content count = "
								+ i);

						Nets tempNets = new Nets();
						tempNets.length = data_length;
						tempNets.data = new byte[data_length];

						// The stored frame keeps the 4 header bytes at the front, followed by the
						// body.
						for (int s = 0; s < data_length; s++)
							tempNets.data[s] = data[s];

						recVec.add(tempNets);
					} else {
						System.out
								.println("My Erro : data content  is erro.");
						return false;
					}

				} else {
					System.out
							.println("My Erro : dispath header lenght is erro. length = "
									+ head_length);
					return false;
				}

				System.out.println("ReceivClientMsg msg complete");
			} else {
				return false;
			}

		} catch (Exception e) {
			System.out.println("My Erro : data read  erro.");
			e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * Writes at most one frame per loop pass, always the oldest.
	 */
	private void SendMessage() {

		if (!sendVec.isEmpty()) {
			System.out.println("sendVec is not Empty, send msg now");
			// 这个队列 是否需要加互斥 ？

			Nets tempNets = sendVec.firstElement();
			if (tempNets != null) {
				System.out.println("tempNets is not null");

				int length = tempNets.length;
				byte[] tempBytes = tempNets.data;
				System.out.println("tempNets is not null");
				if (socket.isConnected() && !socket.isOutputShutdown()) {
					System.out.println("Send data now length = " + length);
					byte[] sendChars = new byte[length];
					for (int i = 0; i < length; i++) {
						sendChars[i] = tempBytes[i];
					}
					try {
						out.write(sendChars, 0, length);
						out.flush();
					} catch (Exception e) {

						e.printStackTrace();
					}
					// The frame is removed even if the write threw, so it is not retried, and the
					// reply timer starts anyway.
					sendVec.removeElement(tempNets);
					m_lSendTimes = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Returns the live vector that the receive loop appends to; entries stay there until the
	 * caller removes them.
	 */
	public Vector<Nets> GetRecVec() {
		return recVec;
	}

	/**
	 * Big-endian: bytes 00 00 01 0A give 0x0000010A = 266; each byte is masked to 0-255 before it
	 * is shifted in.
	 */
	public static int byte2int(byte[] b) {
		int mask = 0xff;
		int n = 0;
		for (int i = 0; i < int_length; i++) {
			n <<= 8;
			int temp = b[i] & mask;
			n |= temp;
		}
		return n;
	}

}
