// Stand-in for the Dahua AVNetSDK (a camera device SDK). Each reachable address acts as a
// device with CHANNELS channels from 0; handles are named from the address, port and channel.
// Nothing is sent over the network and no stream is delivered.
package com.mm.android.avnetsdk;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;

public class AVNetSDK {
	private static final int CHANNELS = 4;

	private static String startedBy;
	private static int logins = 0;
	// Login handle to its last PTZ request (null until one is made).
	private static HashMap<AV_HANDLE, AV_IN_PTZ> loggedIn = new HashMap<AV_HANDLE, AV_IN_PTZ>();
	// Live-view handle to its login handle.
	private static HashMap<AV_HANDLE, AV_HANDLE> views = new HashMap<AV_HANDLE, AV_HANDLE>();

	public static synchronized boolean AV_Startup(String appName) {
		if (appName == null || appName.length() == 0) {
			return false;
		}
		startedBy = appName;
		return true;
	}

	public static synchronized void AV_Cleanup() {
		views.clear();
		loggedIn.clear();
		startedBy = null;
	}

	/**
	 * Returns null for an empty address, one that does not resolve or has no route from this
	 * machine, and a port outside 1..65535.
	 */
	public static AV_HANDLE AV_Login(AV_IN_Login in, AV_OUT_Login out) {
		// The username and password are never checked here, while a device's login refuses a wrong
		// password.
		if (in == null || out == null || in.strDevIP == null || in.strDevIP.trim().length() == 0
				|| in.nDevPort < 1 || in.nDevPort > 65535 || !reachable(in.strDevIP.trim(), in.nDevPort)) {
			return null;
		}
		synchronized (AVNetSDK.class) {
			if (startedBy == null) {
				return null;
			}
			AV_HANDLE login = new AV_HANDLE(in.strDevIP.trim() + ":" + in.nDevPort + "#" + (++logins));
			loggedIn.put(login, null);
			// Always four channels here; the SDK reports the device's own channel count.
			out.nChannelCount = CHANNELS;
			return login;
		}
	}

	public static synchronized boolean AV_Logout(AV_HANDLE login) {
		if (login == null || !loggedIn.containsKey(login)) {
			return false;
		}
		loggedIn.remove(login);
		views.values().removeAll(Collections.singleton(login));
		return true;
	}

	public static synchronized AV_HANDLE AV_RealPlay(AV_HANDLE login, AV_IN_RealPlay in, AV_OUT_RealPlay out) {
		if (login == null || !loggedIn.containsKey(login) || in == null || out == null || in.playView == null
				|| in.nChannelID < 0 || in.nChannelID >= CHANNELS) {
			return null;
		}
		AV_HANDLE view = new AV_HANDLE(login + "/channel" + in.nChannelID + "/sub" + in.nSubType);
		views.put(view, login);
		return view;
	}

	public static synchronized boolean AV_StopRealPlay(AV_HANDLE view) {
		return view != null && views.remove(view) != null;
	}

	public static synchronized boolean AV_ControlPTZ(AV_HANDLE login, AV_IN_PTZ in, AV_OUT_PTZ out) {
		if (login == null || !loggedIn.containsKey(login) || in == null || in.nChannelID < 0 || in.nChannelID >= CHANNELS) {
			return false;
		}
		loggedIn.put(login, in);
		return true;
	}

	/**
	 * For tests: the last PTZ request made through a login handle still logged in, or null.
	 */
	public static synchronized AV_IN_PTZ lastPTZ(AV_HANDLE login) {
		return loggedIn.get(login);
	}

	private static boolean reachable(String address, int port) {
		DatagramSocket probe = null;
		try {
			probe = new DatagramSocket();
			// A datagram connect only looks up the route; it sends nothing.
			probe.connect(new InetSocketAddress(InetAddress.getByName(address), port));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (probe != null) {
				probe.close();
			}
		}
	}
}
