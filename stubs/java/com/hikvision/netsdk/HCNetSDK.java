// Stand-in for the Hikvision HCNetSDK (a camera device SDK). Each reachable address acts as a
// device with CHANNELS channels from 1; a live preview sends a header packet (type 1) and then
// stream packets (type 2) made from the address and channel, on its own thread. Nothing is
// sent over the network.
package com.hikvision.netsdk;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;

public class HCNetSDK {
	private static final int CHANNELS = 4;
	private static final int FRAMES = 10;
	// Error codes of this stand-in.
	private static final int ERR_NOT_INIT = 1;
	private static final int ERR_PARAMETER = 2;
	private static final int ERR_UNREACHABLE = 3;
	private static final int ERR_HANDLE = 4;
	private static final int ERR_CHANNEL = 5;

	private static boolean initialised = false;
	private static int nextId = 0;
	private static int lastError = 0;
	private static HashMap<Integer, String> logins = new HashMap<Integer, String>();
	private static HashMap<Integer, Play> plays = new HashMap<Integer, Play>();

	private static class Play {
		int userId;
		volatile boolean live = true;
		int[] lastPTZ;
	}

	public boolean NET_DVR_Init() {
		synchronized (HCNetSDK.class) {
			initialised = true;
			lastError = 0;
			return true;
		}
	}

	public boolean NET_DVR_Cleanup() {
		synchronized (HCNetSDK.class) {
			for (Play play : plays.values()) {
				play.live = false;
			}
			plays.clear();
			logins.clear();
			initialised = false;
			return true;
		}
	}

	public int NET_DVR_GetLastError() {
		synchronized (HCNetSDK.class) {
			return lastError;
		}
	}

	/**
	 * Refuses (-1) an empty address, one that does not resolve or has no route from this machine,
	 * and a port outside 1..65535.
	 */
	public int NET_DVR_Login_V30(String ip, int port, String user, String pwd, NET_DVR_DEVICEINFO_V30 deviceInfo) {
		boolean given = ip != null && ip.trim().length() > 0 && port >= 1 && port <= 65535;
		boolean reachable = given && reachable(ip.trim(), port);
		synchronized (HCNetSDK.class) {
			if (!initialised) {
				return fail(ERR_NOT_INIT);
			}
			if (!given || deviceInfo == null) {
				return fail(ERR_PARAMETER);
			}
			if (!reachable) {
				return fail(ERR_UNREACHABLE);
			}
			int id = nextId++;
			logins.put(id, ip.trim() + ":" + port);
			lastError = 0;
			return id;
		}
	}

	public boolean NET_DVR_Logout_V30(int userId) {
		synchronized (HCNetSDK.class) {
			if (logins.remove(userId) == null) {
				lastError = ERR_HANDLE;
				return false;
			}
			for (Play play : plays.values()) {
				if (play.userId == userId) {
					play.live = false;
				}
			}
			lastError = 0;
			return true;
		}
	}

	/**
	 * blocked is ignored here, and the packets are generated text, whereas the real SDK delivers
	 * the device's own stream.
	 */
	public int NET_DVR_RealPlay_V30(int userId, NET_DVR_CLIENTINFO clientInfo, final RealPlayCallBack callBack, boolean blocked) {
		final String device;
		final Play play = new Play();
		final int id;
		synchronized (HCNetSDK.class) {
			device = logins.get(userId);
			if (device == null) {
				return fail(ERR_HANDLE);
			}
			if (clientInfo == null || clientInfo.lChannel < 1 || clientInfo.lChannel > CHANNELS) {
				return fail(ERR_CHANNEL);
			}
			id = nextId++;
			play.userId = userId;
			plays.put(id, play);
			lastError = 0;
		}
		if (callBack != null) {
			final String source = device + " channel " + clientInfo.lChannel;
			final int mode = clientInfo.lLinkMode >>> 31;
			Thread feeder = new Thread("HCNetSDK-play-" + id) {
				@Override
				public void run() {
					byte[] header = ("header " + source + " mode " + mode).getBytes();
					callBack.fRealDataCallBack(id, 1, header, header.length);
					for (int n = 0; n < FRAMES && play.live; n++) {
						try {
							Thread.sleep(40);
						} catch (InterruptedException e) {
							return;
						}
						byte[] frame = ("frame " + n + " " + source).getBytes();
						if (play.live) {
							callBack.fRealDataCallBack(id, 2, frame, frame.length);
						}
					}
				}
			};
			feeder.setDaemon(true);
			feeder.start();
		}
		return id;
	}

	public boolean NET_DVR_StopRealPlay(int realHandle) {
		synchronized (HCNetSDK.class) {
			Play play = plays.remove(realHandle);
			if (play == null) {
				lastError = ERR_HANDLE;
				return false;
			}
			play.live = false;
			lastError = 0;
			return true;
		}
	}

	/**
	 * command and stop are stored as given, with no range check, and nothing moves; the real SDK
	 * sends the command to the camera.
	 */
	public boolean NET_DVR_PTZControl(int realHandle, int command, int stop) {
		synchronized (HCNetSDK.class) {
			Play play = plays.get(realHandle);
			if (play == null) {
				lastError = ERR_HANDLE;
				return false;
			}
			play.lastPTZ = new int[] {command, stop};
			lastError = 0;
			return true;
		}
	}

	/**
	 * For tests: {command, stop flag} of the last PTZ control on a live preview handle, or null.
	 */
	public static int[] lastPTZ(int realHandle) {
		synchronized (HCNetSDK.class) {
			Play play = plays.get(realHandle);
			return play == null ? null : play.lastPTZ;
		}
	}

	private static int fail(int error) {
		lastError = error;
		return -1;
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
