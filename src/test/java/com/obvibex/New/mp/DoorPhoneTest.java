/*
 * Tests the door phone path end to end. A DoorUnitStandIn sends address queries and calls,
 * MainService answers over its multicast socket, and the call screen UserCallBackActivity accepts,
 * unlocks and hangs up. startApp sets up wifi, DHCP, the ring and the microphone, enters the shell
 * as user door, and only starts the unit once the socket has joined the group. Commands are
 * matched by the numbers given to awaitCommand, and every call screen opened is kept in screens so
 * that its socket can be closed after the test.
 */
package com.obvibex.New.mp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.ixdavo.av;
import com.obvibex.New.util.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.Closeable;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.DoorUnitStandIn;

/** J37-J39: the door unit's query and call, the call screen, the door settings. */
public class DoorPhoneTest extends AppTest {
	/** The flat's address (mark and number) while no door settings are saved. */
	private static final String FLAT = "S00010106061";
	private DoorUnitStandIn unit;
	private standin.GatewayStandIn gateway;
	/**
	 * Every call screen built in a test, so that stopDoorPhone can close their sockets.
	 */
	private final List<ActivityController<UserCallBackActivity>> screens = new ArrayList<ActivityController<UserCallBackActivity>>();

	@Test
	public void serviceAnswersQueryAndCallOpensCallScreen() throws Exception {
		startApp();
		unit.sendAddressQuery(FLAT);
		byte[] answer = unit.awaitCommand(154, 2, -1, 3000);
		assertNotNull(answer);
		assertEquals(FLAT, new String(answer, 33, 12, StandardCharsets.US_ASCII));
		assertArrayEquals(new byte[] { 127, 0, 0, 1 }, Arrays.copyOfRange(answer, 53, 57));
		unit.call(FLAT);
		assertNotNull(unit.awaitCommand(150, 1, 4, 3000));
		// The app only asks for the activity; awaitStart then builds it as the OS would.
		assertNotNull(awaitStart(UserCallBackActivity.class));
	}

	@Test
	public void queryAndCallForAnotherFlatAreNotAnswered() throws Exception {
		startApp();
		// The other flat's query goes first, so an answer to it would show in answeredAddresses
		// ahead of FLAT.
		unit.sendAddressQuery("S00010106062");
		unit.sendAddressQuery(FLAT);
		assertNotNull(unit.awaitCommand(154, 2, -1, 3000));
		assertEquals(Arrays.asList(FLAT), answeredAddresses());
		unit.call("S00010106062");
		unit.call(FLAT);
		assertNotNull(unit.awaitCommand(150, 1, 4, 3000));
		assertNull(unit.awaitCommand(150, 1, 1, 0)); // the other flat's call was sent nothing
		awaitStart(UserCallBackActivity.class);
		// Once the one call screen has been taken, no further activity start is pending, so the
		// other flat's call opened nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void serviceAnswersAfterConnectivityChange() throws Exception {
		startApp();
		MulticastSocket first = field(mainService.get(), "multicastSocket");
		// The loop waits up to 100 × 50 ms = 5 s for the service's socket field to hold a
		// different object that has also joined.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		for (int i = 0; i < 100 && (field(mainService.get(), "multicastSocket") == first || !joined()); i++) {
			waitFor(50);
		}
		unit.sendAddressQuery(FLAT);
		assertNotNull(unit.awaitCommand(154, 2, -1, 3000));
		waitFor(300);
		unit.call(FLAT);
		assertNotNull(unit.awaitCommand(150, 1, 4, 3000));
	}

	@Test
	public void callScreenAcceptsUnlocksHangsUpAndClosesOnUnitHangUp() throws Exception {
		startApp();
		UserCallBackActivity screen = answerCall().get();
		// startApp gives every media source a 200 ms duration, so the ring player can prepare and
		// play.
		MediaPlayer ring = field(screen, "ringPlayer");
		assertTrue(ring.isPlaying());
		tap(screen.findViewById(R.id.acceptIV));
		assertNotNull(unit.awaitCommand(150, 1, 6, 3000));
		assertFalse(ring.isPlaying());
		tap(screen.findViewById(R.id.unlockIV));
		assertNotNull(unit.awaitCommand(150, 1, 10, 3000));
		assertNotNull(unit.awaitCommand(150, 1, 9, 3000)); // heartbeat
		// the unit streams audio and video, then hangs up
		assertNotNull(unit.awaitCommand(150, 2, 30, 5000));
		waitFor(300);
		// After the unit hangs up, the screen finishes itself and the service's talk state is
		// cleared; audioReceived shows that microphone audio reached the unit.
		assertTrue(screen.isFinishing());
		assertFalse(mainService.get().getTalkState());
		assertTrue(unit.audioReceived() > 0);

		screen = answerCall().get(); // the service takes the next call
		tap(screen.findViewById(R.id.closeIV));
		assertNotNull(unit.awaitCommand(150, 1, 30, 3000));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void videoIsDrawnAgainAfterADrawOnASurfaceNotReady() throws Exception {
		startApp();
		answerCall(); // the call screen hands its surface to the decoder
		av decoder = new av();
		decoder.getBitmap(352, 288);
		decoder.updateBitmap(); // the surface isn't ready: its canvas lock answers null
		assertNotNull(decoder.getBitmap(352, 288));
	}

	@Test
	public void savedDoorSettingsAreTheAddressAnswered() throws Exception {
		startApp();
		ActivityController<UserCallBackActivity> call = answerCall();
		tap(call.get().findViewById(R.id.doorsetIV));
		DoorSetActivity set = awaitStart(DoorSetActivity.class).get();
		// The five parts are typed into the fields in the order of ids, so part i goes to field i;
		// addressNumber builds the expected number from the same values as integers.
		String[] parts = { "0002", "03", "04", "05", "1" };
		int[] ids = { R.id.loudonghaoET, R.id.danyuanhaoET, R.id.louchenghaoET, R.id.fangjianhaoET, R.id.deviceCodeET };
		for (int i = 0; i < ids.length; i++) {
			type(set.findViewById(ids[i]), parts[i]);
		}
		type(set.findViewById(R.id.ipAddressNumET), "192.168.1.30");
		tap(set.findViewById(R.id.doorset_saveIV));
		assertEquals("数据保存成功", ShadowToast.getTextOfLatestToast());
		String number = DoorUnitStandIn.addressNumber(2, 3, 4, 5, 1);
		// The saved settings are read back from FileUtil's store for user door, file
		// doorSetFile.txt, under address_no_local and terminal_ip_local.
		FileUtil saved = new FileUtil("door", "doorSetFile.txt");
		assertEquals(number, saved.readContentFromSDFile("address_no_local"));
		assertEquals("192.168.1.30", saved.readContentFromSDFile("terminal_ip_local"));
		tap(set.findViewById(R.id.doorset_backIV));
		assertTrue(set.isFinishing());

		tap(call.get().findViewById(R.id.closeIV));
		call.pause().stop().destroy(); // the OS's part after finish()
		idle();
		unit.sendAddressQuery(FLAT);
		// Both the old flat address and the saved one are queried, and only the saved one,
		// prefixed with S, may be answered.
		unit.sendAddressQuery("S" + number);
		assertNotNull(unit.awaitCommand(154, 2, -1, 3000));
		assertEquals(Arrays.asList("S" + number), answeredAddresses());
	}

	/**
	 * The app's start with wifi up and an address from DHCP, as the OS reports them; the app binds
	 * and starts MainService, whose socket then joins the door unit's group. The unit starts once
	 * the socket has joined: what it sends before is lost.
	 */
	private void startApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f; // 127.0.0.1
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // ring1.wav
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// At 8 samples per millisecond a read of 1600 samples sleeps 200 ms; an interrupt
				// ends the read with 0 samples.
				try {
					Thread.sleep(size / 8); // a microphone hands out its 8 kHz samples as they come
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		// The gateway gets a free port and the single line "30: 04", and the app's settings are
		// then pointed at that port.
		gateway = new standin.GatewayStandIn(0, "30: 04");
		pointAppAt(gateway.port());
		enterShell("door");
		idle();
		// Runs the start requests the app made during login, MainService's among them, after which
		// its socket joins the group.
		startServices();
		// Waits up to 100 × 50 ms = 5 s and does not fail on timeout; the later assertions do.
		for (int i = 0; i < 100 && !joined(); i++) {
			waitFor(50);
		}
		unit = new DoorUnitStandIn(300);
		unit.start();
	}

	/**
	 * Whether the service's socket has joined the group. The socket is in the field before it joins,
	 * and the service sets its TTL to 32 (from 1) right after joining.
	 */
	private boolean joined() throws Exception {
		MulticastSocket socket = field(mainService.get(), "multicastSocket");
		return socket != null && socket.getTimeToLive() == 32;
	}

	/** The unit calls the flat; the call screen opens and has found the service. */
	private ActivityController<UserCallBackActivity> answerCall() throws Exception {
		unit.call(FLAT);
		ActivityController<UserCallBackActivity> screen = awaitStart(UserCallBackActivity.class);
		screens.add(screen);
		// sdp is set once the screen has found the service; this waits up to 5 s.
		for (int i = 0; i < 100 && field(screen.get(), "sdp") == null; i++) {
			waitFor(50);
		}
		assertNotNull(field(screen.get(), "sdp"));
		return screen;
	}

	/** Waits until the app asked for this activity, then starts it as the OS would. */
	private static <T extends Activity> ActivityController<T> awaitStart(Class<T> cls) {
		for (int i = 0; i < 100; i++) {
			// Intents for other activities are consumed and skipped, so a start requested before
			// the one for cls is dropped.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				waitFor(50);
			} else if (next.getComponent().getClassName().equals(cls.getName())) {
				// The activity is built but not added to AppTest's activities map, so follow and
				// stopApp never handle it; answerCall keeps it in screens instead.
				return Robolectric.buildActivity(cls, next).setup();
			}
		}
		throw new AssertionError(cls.getSimpleName() + " not started");
	}

	/** The addresses in the service's answers to address queries. */
	private List<String> answeredAddresses() {
		List<String> got = new ArrayList<String>();
		for (byte[] p : unit.received()) {
			// Byte 6 is read unsigned, because 154 is negative as a signed byte, and together with
			// byte 7 equal to 2 it picks the answers; the address is then read from offset 33.
			if ((p[6] & 0xff) == 154 && p[7] == 2) {
				got.add(new String(p, 33, 12, StandardCharsets.US_ASCII));
			}
		}
		return got;
	}

	/** Stops the unit, then closes the sockets the app's threads still wait on. */
	@After
	public void stopDoorPhone() throws Exception {
		if (unit != null) {
			unit.stop();
		}
		if (gateway != null) {
			gateway.close();
		}
		for (ActivityController<UserCallBackActivity> screen : screens) {
			close(field(screen.get(), "socket"));
		}
		// The service's multicast socket is closed last; close skips a field that is still null.
		close(field(mainService.get(), "multicastSocket"));
	}

	private static void close(Closeable socket) throws Exception {
		if (socket != null) {
			socket.close();
		}
	}
}
