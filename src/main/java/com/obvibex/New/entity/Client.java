/*
 * A TCP text client that keeps itself connected on a background thread, which every constructor
 * starts. The thread loop calls OpenConn with a 10-second timeout, then ReadMsg, and posts each
 * chunk read to the Handler as a RECV_DATA message. On end of stream or a failed read it closes
 * and replaces the socket and connects again. SendMsg writes from any thread and shares the object
 * lock with CloseConn; CloseConn(true) also ends the thread loop.
 */
package com.obvibex.New.entity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Pattern;

public class Client {
	private final static String TAG = "AMaS";
	public final static int RECV_DATA = 0x123;
	private Handler handler = null;

	private Socket socket;
	private OutputStream clientWrite;
	private InputStreamReader clientRead;

	/**
	 * Kept when a constructor or setServerAddr gets an address that IsAddrValid rejects.
	 */
	private String serverIP = "192.168.1.23";
	private int serverPort = 8001;

	/**
	 * Set only by CloseConn(true) and read by the connection thread, hence volatile.
	 */
	private volatile boolean quitThread = false;

	public Client(String ip, int port) {
		socket = new Socket();
		clientWrite = null;
		clientRead = null;

		if (IsAddrValid(ip, port)) {
			serverIP = ip;
			serverPort = port;
		}

		Thread clientThread = new Thread(new ClientThread());
		clientThread.start();
	}

	public Client(String ip, int port, Handler handler) {
		socket = new Socket();
		clientWrite = null;
		clientRead = null;

		if (IsAddrValid(ip, port)) {
			serverIP = ip;
			serverPort = port;
		}

		this.handler = handler;

		Thread clientThread = new Thread(new ClientThread());
		clientThread.start();
	}

	public Client() {
		socket = new Socket();
		clientWrite = null;
		clientRead = null;
		serverIP = "192.168.1.23";
		serverPort = 8001;
		Thread clientThread = new Thread(new ClientThread());
		clientThread.start();
	}

	public Client(Handler handler) {
		socket = new Socket();
		clientWrite = null;
		clientRead = null;
		serverIP = "192.168.1.23";
		serverPort = 8001;
		this.handler = handler;
		Thread clientThread = new Thread(new ClientThread());
		clientThread.start();
	}

	public void setServerAddr(String ip, int port) {
		if (IsAddrValid(ip, port)) {
			// A real change closes the link, so the thread's next read fails and it reconnects to
			// the new address; an unchanged or rejected address leaves the link alone.
			if (!serverIP.equalsIgnoreCase(ip) || serverPort != port) {
				serverIP = ip;
				serverPort = port;
				CloseConn(false);
			}
		}
		Log.d(TAG, "setServerAddr-->IP:" + serverIP + ", Port:" + serverPort);
	}

	private boolean IsAddrValid(String ip, int port) {
		boolean isok = true;
		String pattern = "\\d*.\\d*.\\d*.\\d*";

		boolean isMatch = Pattern.matches(pattern, ip);
		if (isMatch && port > 1024 && port < 49151) {
			Log.d(TAG, "IP与端口合法性检查:合法");
		} else if ((ip.split("\\.").length <= 1) || port <= 1024 || port >= 49151) {
			Log.d(TAG, "IP与端口合法性检查:非法");
			isok = false;
		}
		return isok;
	}

	public boolean OpenConn() {
		// isConnected stays true after close, which is why CloseConn swaps in a fresh Socket for
		// the next connect.
		if (!socket.isConnected()) {
			try {
				socket.connect(new InetSocketAddress(serverIP, serverPort),
						10000);
				clientRead = new InputStreamReader(socket.getInputStream());
				clientWrite = socket.getOutputStream();
			} catch (IOException e) {
				CloseConn(false);
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * With isQuit true it also stops the connection thread; with false it only drops the link, so
	 * the thread reconnects.
	 */
	public synchronized void CloseConn(boolean isQuit) {
		try {
			if (isQuit) {
				quitThread = isQuit;
			}
			if (socket != null) {
				socket.close();
			}
			// Closed but kept: the reader thread may read it once more before it sees the new
			// socket, and a null reader there would end that thread.
			if (clientRead != null) {
				clientRead.close();
			}

			if (clientWrite != null) {
				clientWrite.close();
				clientWrite = null;
			}
			// A closed Socket can't connect again, so a new unconnected one takes its place.
			socket = new Socket();
		} catch (IOException e) {
			Log.d(TAG, "close error");
			e.printStackTrace();
		}
	}

	/**
	 * Writes nothing when not connected; a write error drops the link for the thread to restore.
	 */
	public synchronized void SendMsg(String msg) {
		if (!socket.isConnected()) {
			Log.d(TAG, "send-->未连接");
			return;
		}
		try {
			Log.d(TAG, "send-->" + msg);
			// String.getBytes uses the platform default charset.
			clientWrite.write(msg.getBytes());
			clientWrite.flush();
		} catch (IOException e) {
			Log.d(TAG, "send error");
			CloseConn(false);
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text read, up to 250 chars, or "-1" at end of stream, or null when the read
	 * throws (len stays -2) or returns 0.
	 */
	private String ReadMsg() {
		char[] buf = new char[250];
		int len = -2;

		try {
			len = clientRead.read(buf, 0, buf.length);
		} catch (IOException e) {
			Log.d(TAG, "receive error");
			e.printStackTrace();
		}

		if (len == -1) {
			return "-1";
		} else if (len > 0) {
			return new String(buf, 0, len);
		}

		return null;
	}

	public boolean isConnect() {
		return socket.isConnected();
	}

	private class ClientThread implements Runnable {
		@Override
		public void run() {
			// If OpenConn fails, the loop tries again straight away until quitThread is set.
			while (!quitThread) {
				if (OpenConn()) {
					while (true) {
						String data = ReadMsg();
						// A read error closes the socket, so the outer loop connects again.
						if (data == null) {
							CloseConn(false);
							break;
						}
						// The "-1" marker itself also reaches the handler before the link closes.
						Message msg = new Message();
						msg.what = RECV_DATA;
						msg.obj = data;
						if (handler != null) {
							handler.sendMessage(msg);
						}
						// "-1" marks the end of the stream
						if (data.equals("-1")) {
							CloseConn(false);
							break;
						}
					}
				}
			}
			Log.d(TAG, "quit ClientThread");
		}
	}
}
