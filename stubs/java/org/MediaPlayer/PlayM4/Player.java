// Stand-in for the Hikvision PlayM4 player library (decodes and shows a camera's stream). It
// keeps a table of ports: each holds the stream header, the last data fed and the window; a
// snapshot is an 8x8 24-bit BMP whose pixel colours are the bytes last fed. Nothing is decoded.
package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

import java.util.Arrays;

public class Player {
	private static final int PORTS = 32;
	private static final int SIDE = 8;
	private static Player instance;

	private Port[] ports = new Port[PORTS];

	public static class MPInteger {
		public int value;
	}

	private static class Port {
		int streamMode;
		int displayBuf;
		byte[] key;
		byte[] header;
		byte[] data;
		boolean playing;
		SurfaceHolder window;
	}

	public static synchronized Player getInstance() {
		if (instance == null) {
			instance = new Player();
		}
		return instance;
	}

	/**
	 * Returns a free port, or -1 when all are taken.
	 */
	public synchronized int getPort() {
		for (int i = 0; i < PORTS; i++) {
			if (ports[i] == null) {
				ports[i] = new Port();
				return i;
			}
		}
		return -1;
	}

	public synchronized boolean freePort(int port) {
		Port p = port(port);
		if (p == null || p.header != null) {
			return false;
		}
		ports[port] = null;
		return true;
	}

	public synchronized boolean setStreamOpenMode(int port, int mode) {
		Port p = port(port);
		if (p == null || p.header != null || (mode != 0 && mode != 1)) {
			return false;
		}
		p.streamMode = mode;
		return true;
	}

	/**
	 * keyLength is in bits and must fit in key.
	 */
	public synchronized boolean setSecretKey(int port, int keyType, byte[] key, int keyLength) {
		Port p = port(port);
		if (p == null || key == null || keyLength <= 0 || keyLength > key.length * 8) {
			return false;
		}
		p.key = Arrays.copyOf(key, (keyLength + 7) / 8);
		return true;
	}

	public synchronized boolean setDisplayBuf(int port, int frames) {
		Port p = port(port);
		if (p == null || frames <= 0) {
			return false;
		}
		p.displayBuf = frames;
		return true;
	}

	public synchronized boolean openStream(int port, byte[] header, int headerSize, int bufferSize) {
		Port p = port(port);
		if (p == null || p.header != null || header == null || headerSize <= 0 || headerSize > header.length
				|| bufferSize < headerSize) {
			return false;
		}
		p.header = Arrays.copyOf(header, headerSize);
		return true;
	}

	public synchronized boolean closeStream(int port) {
		Port p = port(port);
		if (p == null || p.playing) {
			return false;
		}
		p.header = null;
		p.data = null;
		return true;
	}

	public synchronized boolean play(int port, SurfaceHolder holder) {
		Port p = port(port);
		if (p == null || p.header == null || holder == null) {
			return false;
		}
		p.window = holder;
		p.playing = true;
		return true;
	}

	public synchronized boolean stop(int port) {
		Port p = port(port);
		if (p == null) {
			return false;
		}
		p.playing = false;
		return true;
	}

	/**
	 * A null holder takes the port off its window.
	 */
	public synchronized boolean setVideoWindow(int port, int region, SurfaceHolder holder) {
		Port p = port(port);
		if (p == null) {
			return false;
		}
		p.window = holder;
		return true;
	}

	public synchronized boolean inputData(int port, byte[] data, int size) {
		Port p = port(port);
		if (p == null || p.header == null || data == null || size <= 0 || size > data.length) {
			return false;
		}
		p.data = Arrays.copyOf(data, size);
		return true;
	}

	/**
	 * Writes the BMP into buffer and its length into realSize; false when nothing was fed to the
	 * port or the buffer is too small.
	 */
	public synchronized boolean getBMP(int port, byte[] buffer, int bufferSize, MPInteger realSize) {
		Port p = port(port);
		int rowSize = SIDE * 3;
		int total = 54 + rowSize * SIDE;
		if (p == null || p.data == null || buffer == null || bufferSize < total || buffer.length < total) {
			return false;
		}
		buffer[0] = 'B';
		buffer[1] = 'M';
		putInt(buffer, 2, total);
		putInt(buffer, 6, 0);
		putInt(buffer, 10, 54);
		putInt(buffer, 14, 40);
		putInt(buffer, 18, SIDE);
		putInt(buffer, 22, SIDE);
		buffer[26] = 1;
		buffer[27] = 0;
		buffer[28] = 24;
		buffer[29] = 0;
		for (int i = 30; i < 54; i += 4) {
			putInt(buffer, i, 0);
		}
		putInt(buffer, 34, rowSize * SIDE);
		for (int i = 0; i < rowSize * SIDE; i++) {
			buffer[54 + i] = p.data[i % p.data.length];
		}
		if (realSize != null) {
			realSize.value = total;
		}
		return true;
	}

	private Port port(int port) {
		return port >= 0 && port < PORTS ? ports[port] : null;
	}

	private static void putInt(byte[] buffer, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			buffer[offset + i] = (byte) (value >> (8 * i));
		}
	}
}
