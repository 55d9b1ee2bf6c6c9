/*
 * Stand-in for the building's door unit that the door phone code talks to over UDP port 8302
 * (mp/MainService, mp/UserCallBackActivity, com/ixdavo/av). Packets start with "XXXCID", then
 * [6] command, [7] type (1 request, 2 answer), [8] sub-command; multi-byte numbers little-endian.
 * It sends to the app on the multicast group 238.9.9.1:8302 (on loopback) and is reached on
 * 127.0.0.1:8302, the IP it writes into its packets:
 *   address query 154/1: [28..31] own IP, [32..43] queried address (mark + number, "S00010106061")
 *   call 150/1/1:         [29..32] own IP, [33..44] called address (mark + number)
 *   hang-up 150/1/30, answers 150/2/9 (heartbeat) and 150/2/6 (accept): the call packet re-typed
 *   audio and video 150/1/7 (the call packet with a 0x4d-byte media header, payload at 0x4d):
 *     0x39 int time ms, 0x3d u16 kind (1 audio, 2 video), 0x3f u16 sequence / frame index,
 *     0x41 int frame length, 0x45 u16 fragments, 0x47 u16 fragment no, 0x49 u16 payload size
 * Everything the app sends is kept (the app's own audio, 150/1/8, is only counted).
 * Bound to 127.0.0.1:8302 with SO_REUSEADDR, so unicast to 127.0.0.1:8302 comes here while the
 * app's sockets (wildcard:8302) get the group traffic.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DoorUnitStandIn {
	public static final String GROUP = "238.9.9.1";
	public static final int PORT = 8302;
	private static final byte[] HEADER = "XXXCID".getBytes(StandardCharsets.US_ASCII);
	private static final int MEDIA = 0x4d; // media header length
	private static final int FRAMES = 10, AUDIO_PER_FRAME = 12, FRAGMENT = 1000;

	private final long hangUpAfterMs;
	private final InetAddress ip;
	private final InetSocketAddress group;
	private final List<byte[]> received = new ArrayList<byte[]>();
	private final AtomicInteger audioReceived = new AtomicInteger();
	private MulticastSocket socket;
	private volatile byte[] callPkg;
	private volatile boolean talking;

	/** @param hangUpAfterMs hang up this long after the media sent on accept; 0: only by hangUp() */
	public DoorUnitStandIn(long hangUpAfterMs) throws IOException {
		this.hangUpAfterMs = hangUpAfterMs;
		ip = InetAddress.getByName("127.0.0.1");
		group = new InetSocketAddress(InetAddress.getByName(GROUP), PORT);
	}

	public void start() throws IOException {
		socket = new MulticastSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(ip, PORT));
		socket.setNetworkInterface(NetworkInterface.getByInetAddress(ip));
		socket.setTimeToLive(0); // the looped-back copy only, once
		Thread t = new Thread(this::receive, "door-unit");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		talking = false;
		if (socket != null) {
			socket.close();
		}
	}

	/** Address query 154/1 for address = mark + number, e.g. "S00010106061". */
	public void sendAddressQuery(String address) throws IOException {
		byte[] p = packet(154, 1, 0);
		System.arraycopy(ip.getAddress(), 0, p, 28, 4);
		put(p, 32, address);
		send(p);
	}

	/** Call 150/1/1 to address = mark + number, e.g. "S00010106061". */
	public void call(String address) throws IOException {
		byte[] p = packet(150, 1, 1);
		System.arraycopy(ip.getAddress(), 0, p, 29, 4);
		put(p, 33, address);
		callPkg = p;
		send(p);
	}

	/** Hang-up 150/1/30 for the last call; the app answers 150/2/30. */
	public void hangUp() throws IOException {
		talking = false;
		send(retype(callPkg, 1, 30));
	}

	/** The 11-digit address number as DoorSetActivity joins it (the mark "S" or "B" goes before). */
	public static String addressNumber(int building, int unit, int floor, int room, int device) {
		return String.format("%04d%02d%02d%02d%d", building, unit, floor, room, device);
	}

	/** Packets received from the app (copies), oldest first. */
	public List<byte[]> received() {
		synchronized (received) {
			return new ArrayList<byte[]>(received);
		}
	}

	/** How many audio packets (150/1/8) the app sent. */
	public int audioReceived() {
		return audioReceived.get();
	}

	/** The first received packet with this command, type and sub-command (-1: any), or null. */
	public byte[] awaitCommand(int cmd, int type, int sub, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (received) {
			while (true) {
				for (byte[] p : received) {
					if (u(p[6]) == cmd && u(p[7]) == type && (sub < 0 || u(p[8]) == sub)) {
						return p;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				received.wait(left);
			}
		}
	}

	private void receive() {
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(dp);
			} catch (IOException e) {
				return;
			}
			byte[] p = Arrays.copyOf(dp.getData(), dp.getLength());
			if (p.length < 9 || !Arrays.equals(Arrays.copyOf(p, 6), HEADER)) {
				continue; // e.g. MainService's zeroed wake-up packet to 127.0.0.1:8302
			}
			int cmd = u(p[6]), type = u(p[7]), sub = u(p[8]);
			if (cmd == 150 && type == 1 && sub == 8) {
				audioReceived.incrementAndGet();
				continue;
			}
			synchronized (received) {
				received.add(p);
				received.notifyAll();
			}
			try {
				if (cmd == 150 && type == 1 && sub == 9) {
					send(retype(p, 2, 9));
				} else if (cmd == 150 && type == 1 && sub == 6) {
					send(retype(p, 2, 6));
					talking = true;
					Thread t = new Thread(this::stream, "door-unit-media");
					t.setDaemon(true);
					t.start();
				} else if (cmd == 150 && type == 1 && sub == 30) {
					talking = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** A few video frames (fragments of FRAGMENT bytes) with mu-law audio between them. */
	private void stream() {
		// Sends ten made-up frames, each 1500 bytes of a counting pattern behind a start code and
		// so two fragments of 1000 and 500 bytes, with twelve 64-sample mu-law packets of a 440 Hz
		// tone after each, rather than pictures and sound from a camera and microphone as a door
		// unit sends.
		long t0 = System.currentTimeMillis();
		int seq = 0;
		try {
			for (int f = 1; f <= FRAMES && talking; f++) {
				byte[] frame = new byte[1500];
				for (int i = 0; i < frame.length; i++) {
					frame[i] = (byte) (i + f);
				}
				System.arraycopy(new byte[] { 0, 0, 1, (byte) 0xb6 }, 0, frame, 0, 4); // VOP start code
				int count = (frame.length + FRAGMENT - 1) / FRAGMENT;
				for (int n = 0; n < count; n++) {
					int off = n * FRAGMENT, len = Math.min(FRAGMENT, frame.length - off);
					send(media(2, f, frame.length, count, n + 1, frame, off, len, t0));
				}
				for (int a = 0; a < AUDIO_PER_FRAME && talking; a++) {
					byte[] ulaw = new byte[64];
					for (int i = 0; i < ulaw.length; i++, seq++) {
						ulaw[i] = ulaw((int) (8000 * Math.sin(2 * Math.PI * 440 * seq / 8000.0)));
					}
					send(media(1, seq / 64, 64, 1, 1, ulaw, 0, 64, t0));
					Thread.sleep(8); // 64 samples at 8 kHz
				}
			}
			if (hangUpAfterMs > 0 && talking) {
				Thread.sleep(hangUpAfterMs);
				if (talking) {
					hangUp();
				}
			}
		} catch (IOException | InterruptedException e) {
			if (!socket.isClosed()) {
				e.printStackTrace();
			}
		}
	}

	private byte[] media(int kind, int index, int total, int count, int no, byte[] data, int off, int len, long t0) {
		byte[] p = Arrays.copyOf(retype(callPkg, 1, 7), MEDIA + len);
		le(p, 0x39, (int) (System.currentTimeMillis() - t0), 4);
		le(p, 0x3d, kind, 2);
		le(p, 0x3f, index, 2);
		le(p, 0x41, total, 4);
		le(p, 0x45, count, 2);
		le(p, 0x47, no, 2);
		le(p, 0x49, len, 2);
		if (kind == 1) {
			le(p, 0x4b, 1200, 2); // as the app's own audio header
		}
		System.arraycopy(data, off, p, MEDIA, len);
		return p;
	}

	/** G.711 mu-law of a 16-bit sample. */
	private static byte ulaw(int pcm) {
		int sign = pcm < 0 ? 0x80 : 0;
		pcm = Math.min(Math.abs(pcm), 32635) + 0x84;
		int exp = 7;
		for (int mask = 0x4000; exp > 0 && (pcm & mask) == 0; mask >>= 1) {
			exp--;
		}
		return (byte) ~(sign | exp << 4 | (pcm >> (exp + 3)) & 0x0f);
	}

	private static byte[] packet(int cmd, int type, int sub) {
		byte[] p = new byte[512];
		System.arraycopy(HEADER, 0, p, 0, HEADER.length);
		p[6] = (byte) cmd;
		p[7] = (byte) type;
		p[8] = (byte) sub;
		return p;
	}

	private static byte[] retype(byte[] pkg, int type, int sub) {
		if (pkg == null) {
			throw new IllegalStateException("no call yet");
		}
		byte[] p = pkg.clone();
		p[7] = (byte) type;
		p[8] = (byte) sub;
		return p;
	}

	private static void put(byte[] p, int at, String s) {
		byte[] b = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(b, 0, p, at, b.length);
	}

	private static void le(byte[] p, int at, int v, int n) {
		for (int i = 0; i < n; i++) {
			p[at + i] = (byte) (v >> (8 * i));
		}
	}

	private static int u(byte b) {
		return b & 0xff;
	}

	private void send(byte[] p) throws IOException {
		socket.send(new DatagramPacket(p, p.length, group));
	}

	/** Usage: DoorUnitStandIn address [hangUpAfterMs]; address e.g. S00010106061. */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: DoorUnitStandIn <mark+number, e.g. S00010106061> [hangUpAfterMs]");
			System.exit(2);
		}
		DoorUnitStandIn unit = new DoorUnitStandIn(args.length > 1 ? Long.parseLong(args[1]) : 5000);
		unit.start();
		unit.sendAddressQuery(args[0]);
		System.out.println("address answer: " + (unit.awaitCommand(154, 2, -1, 10000) != null));
		unit.call(args[0]);
		int seen = 0;
		while (true) { // print what the app sends
			Thread.sleep(200);
			List<byte[]> got = unit.received();
			for (; seen < got.size(); seen++) {
				byte[] p = got.get(seen);
				System.out.println("from app: " + u(p[6]) + "/" + u(p[7]) + "/" + u(p[8]));
			}
		}
	}
}
