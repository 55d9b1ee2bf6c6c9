// Stand-in for the home gateway, a device that commands the lights and appliances of each room.
// A plain TCP server on this machine that answers the app's frames the way the app reads them:
// a state query gets one state frame per device of that location, an on/off command is applied
// and reported with the new state, a TV learn frame is answered as learned, and every frame the
// app sends is recorded. Frames are STX + 20 hex characters + ETX; all ten bytes sum to 0 mod 256.
// Data file: one location a line, "30: 04 16 30 01" (location code, then its device codes, all off
// at start); blank lines and lines starting with # are skipped.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class GatewayStandIn {
	private static final char STX = '\u0002', ETX = '\u0003';
	// The app reads up to 250 characters and cuts them in 110-character pieces: 5 frames a write.
	private static final int FRAMES_PER_WRITE = 5;

	private final ServerSocket server;
	private final Thread acceptThread;
	private final Map<String, Map<String, Boolean>> rooms = new LinkedHashMap<String, Map<String, Boolean>>();
	private final List<String> received = new ArrayList<String>();
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private volatile boolean log;

	/** Each line as in the data file, e.g. "30: 04 16 30 01". */
	public GatewayStandIn(int port, String... lines) throws IOException {
		this(port, Arrays.asList(lines));
	}

	/**
	 * Listens on 127.0.0.1. Port 0 takes a free port from 20000 to 32767: the app's Client refuses
	 * ports from 49151 up, and below Linux's ephemeral ports (32768 up) the app, retrying at once
	 * after the stand-in closed, can't connect its socket to itself on the closed port.
	 */
	public GatewayStandIn(int port, List<String> lines) throws IOException {
		for (String line : lines) {
			String[] parts = line.trim().split(":");
			if (parts.length != 2 || line.trim().startsWith("#"))
				continue;
			Map<String, Boolean> devices = new LinkedHashMap<String, Boolean>();
			for (String dev : parts[1].trim().split("\\s+"))
				if (!dev.isEmpty())
					devices.put(dev.toUpperCase(), false);
			rooms.put(parts[0].trim().toUpperCase(), devices);
		}
		server = bind(port);
		acceptThread = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "gateway-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	private static ServerSocket bind(int port) throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		Random random = new Random();
		while (true) {
			try {
				return new ServerSocket(port != 0 ? port : 20000 + random.nextInt(12768), 50, local);
			} catch (BindException e) {
				if (port != 0)
					throw e;
			}
		}
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Every frame received so far, as the text between STX and ETX, in order. */
	public synchronized List<String> received() {
		return new ArrayList<String>(received);
	}

	public synchronized void clearReceived() {
		received.clear();
	}

	/** The first received frame starting with prefix, waiting up to timeoutMs; null if none came. */
	public synchronized String awaitFrame(String prefix, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (String frame : received)
				if (frame.startsWith(prefix))
					return frame;
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			wait(left);
		}
	}

	/** Waits up to timeoutMs until a client is connected. */
	public synchronized boolean awaitClient(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (clients.isEmpty()) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return false;
			wait(left);
		}
		return true;
	}

	/** True for on, false for off, null if the location does not hold that device. */
	public Boolean state(String loc, String dev) {
		synchronized (rooms) {
			Map<String, Boolean> devices = rooms.get(loc);
			return devices == null ? null : devices.get(dev);
		}
	}

	/** Sets a device's state (adding it if not held) and sends its state frame to every client. */
	public void setState(String loc, String dev, boolean on) {
		synchronized (rooms) {
			Map<String, Boolean> devices = rooms.get(loc);
			if (devices == null)
				rooms.put(loc, devices = new LinkedHashMap<String, Boolean>());
			devices.put(dev, on);
		}
		for (Socket client : clients)
			send(client, Arrays.asList(stateFrame(loc, dev, on)));
	}

	/**
	 * Stops listening and closes every connection. The port stops taking connections only once
	 * the accept thread has left accept(): closed before that, a client that reconnects at once
	 * would get a connection that nothing closes.
	 */
	public void close() throws IOException {
		server.close();
		try {
			acceptThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (Socket client : clients)
			client.close();
	}

	/** The 18 hex characters given, upper-cased, followed by the checksum byte. */
	public static String withChecksum(String head) {
		int sum = 0;
		for (int i = 0; i < head.length(); i += 2)
			sum += Integer.parseInt(head.substring(i, i + 2), 16);
		return (head + String.format("%02X", (256 - sum % 256) % 256)).toUpperCase();
	}

	private static String stateFrame(String loc, String dev, boolean on) {
		return withChecksum("B41E00" + loc + dev + "01" + (on ? "0100" : "0200") + "07");
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				clients.add(client);
				synchronized (this) {
					notifyAll();
				}
				if (log)
					System.out.println("client connected " + client.getRemoteSocketAddress());
				Thread reader = new Thread(new Runnable() {
					public void run() {
						read(client);
					}
				}, "gateway-client");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void read(Socket client) {
		StringBuilder buf = new StringBuilder();
		byte[] bytes = new byte[256];
		try {
			InputStream in = client.getInputStream();
			int len;
			while ((len = in.read(bytes)) != -1) {
				buf.append(new String(bytes, 0, len, StandardCharsets.ISO_8859_1));
				int end;
				while ((end = buf.indexOf(String.valueOf(ETX))) != -1) {
					int start = buf.lastIndexOf(String.valueOf(STX), end);
					if (start != -1)
						handle(client, buf.substring(start + 1, end));
					buf.delete(0, end + 1);
				}
			}
		} catch (IOException e) {
			// connection closed
		}
		clients.remove(client);
		try {
			client.close();
		} catch (IOException e) {
			// already closed
		}
		if (log)
			System.out.println("client gone " + client.getRemoteSocketAddress());
	}

	private void handle(Socket client, String frame) {
		if (log)
			System.out.println("<- " + frame);
		synchronized (this) {
			received.add(frame);
			notifyAll();
		}
		if (frame.length() != 20 || !frame.matches("[0-9A-F]+") || !withChecksum(frame.substring(0, 18)).equals(frame)
				|| !frame.startsWith("B41E00"))
			return; // the search preamble 8700000000000402076C and anything malformed need no answer
		String loc = frame.substring(6, 8), dev = frame.substring(8, 10), action = frame.substring(12, 16);
		boolean tail07 = frame.substring(16, 18).equals("07");
		List<String> answer = new ArrayList<String>();
		Boolean on = null;
		synchronized (rooms) {
			Map<String, Boolean> devices = rooms.get(loc);
			if (devices == null)
				return;
			if (dev.equals("00") && action.equals("7000")) {
				for (Map.Entry<String, Boolean> device : devices.entrySet())
					answer.add(stateFrame(loc, device.getKey(), device.getValue()));
			} else if (devices.containsKey(dev) && tail07 && (action.equals("0100") || action.equals("0200"))) {
				on = action.equals("0100");
				devices.put(dev, on);
			} else if (devices.containsKey(dev) && tail07 && dev.equals("30") && action.endsWith("01")) {
				answer.add(frame); // a TV/box key learned: the same frame back, key + 01 at 12..16
			}
		}
		if (on != null)
			setState(loc, dev, on);
		else if (!answer.isEmpty())
			send(client, answer);
	}

	/** Writes whole frames, a few at a time with a short pause, so no read cuts a frame. */
	private void send(Socket client, List<String> frames) {
		try {
			OutputStream out = client.getOutputStream();
			synchronized (out) {
				for (int i = 0; i < frames.size(); i += FRAMES_PER_WRITE) {
					StringBuilder text = new StringBuilder();
					for (String frame : frames.subList(i, Math.min(frames.size(), i + FRAMES_PER_WRITE))) {
						text.append(STX).append(frame).append(ETX);
						if (log)
							System.out.println("-> " + frame);
					}
					out.write(text.toString().getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					Thread.sleep(150);
				}
			}
		} catch (IOException e) {
			clients.remove(client);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Args: port (0 for a free one) and the data file. Runs until killed. */
	public static void main(String[] args) throws Exception {
		GatewayStandIn gateway = new GatewayStandIn(Integer.parseInt(args[0]),
				Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8));
		gateway.log = true;
		System.out.println("gateway stand-in listening on 127.0.0.1:" + gateway.port() + ", rooms " + gateway.rooms);
		Thread.currentThread().join();
	}
}
