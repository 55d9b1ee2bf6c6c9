/*
 * Drives the home shell against a local GatewayStandIn over TCP. Each test checks three things:
 * the frames the app sends, the switch icons it shows for the gateway's replies, and what it
 * stores after the settings and search screens. Most tests build their gateway through
 * shellOnGateway, which keeps it in gw so the @After hook can close it. Helpers reach into the
 * shell's room bar and a room's device grid. Frames cross background threads before they reach the
 * screen, so waitUntil, settle and awaitFrame give the app time to act, and expected frames are
 * passed through withChecksum before they are compared.
 */
package com.obvibex.New.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvibex.New.util.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.GatewayStandIn;

/** J9, J11, J12, J20-J22: the home gateway's connection, settings, rooms, switches, live state and search. */
public class GatewayTest extends AppTest {
	/**
	 * The gateway of the current test. It stays null in tests that never start one, and it is
	 * closed after each test so it does not stay open into the next.
	 */
	private GatewayStandIn gw;

	/**
	 * Runs even when a test fails. The null check covers tests that build no gateway, such as
	 * netSetRefusesEachBadFieldAndBackSavesNothing.
	 */
	@After
	public void closeGateway() throws Exception {
		if (gw != null)
			gw.close();
	}

	/** The shell, connected to a gateway holding the living room (30) and the study (46). */
	private HomeActivityGroup shellOnGateway() throws Exception {
		// Port 0 is given, and tests read the real port back through port(). Each further string
		// names a room code and, after the colon, the device codes that room holds, as the later
		// setState and state calls use them.
		gw = new GatewayStandIn(0, "30: 04 16 30 01", "46: 04");
		return enterShellOn(gw);
	}

	/**
	 * The room buttons' labels in the bar's order, read from the child with id 1 of each entry, so
	 * openRoom can turn a name into a child index.
	 */
	private static List<String> roomBar(HomeActivityGroup group) {
		LinearLayout bar = field(group, "loccontainlay");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++)
			names.add(((TextView) bar.getChildAt(i).findViewById(1)).getText().toString());
		return names;
	}

	private static RegionControlActivity openRoom(HomeActivityGroup group, String name) {
		LinearLayout bar = field(group, "loccontainlay");
		// indexOf gives -1 for a room the bar lacks; getChildAt then returns null and the lookup
		// fails, ending the test.
		tap(bar.getChildAt(roomBar(group).indexOf(name)).findViewById(1));
		// The room page replaces the shell's current child activity, so it is read back from the
		// LocalActivityManager after the tap.
		return (RegionControlActivity) group.getLocalActivityManager().getCurrentActivity();
	}

	private static View device(RegionControlActivity room, int pos, int id) {
		GridView grid = room.findViewById(R.id.devs_grid);
		// Grid children exist only for visible rows, so the adapter position is shifted by the
		// first visible one. For example, pos 4 with first visible 2 is child 2.
		return grid.getChildAt(pos - grid.getFirstVisiblePosition()).findViewById(id);
	}

	/** The switch image of the shown room's device at pos. */
	private static int switchImage(RegionControlActivity room, int pos) {
		// Icons are told apart by the resource the drawable was created from, dev_open or
		// dev_close.
		return shadowOf(((ImageView) device(room, pos, R.id.devBTStateIV)).getDrawable()).getCreatedFromResId();
	}

	/** Lets the app work until the condition holds, for up to ms milliseconds. */
	private static void waitUntil(long ms, Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms, so 3000 ms allows at most 30 waits. The last assert checks once
		// more, so a condition met during the final wait still passes, and any ms under 100 gives
		// a single check with no wait.
		for (long i = 0; i < ms / 100 && !condition.call(); i++)
			waitFor(100);
		assertTrue(condition.call());
	}

	/** Lets a gateway frame reach the screen: the client thread, the app's handler, its worker, a broadcast. */
	private static void settle() {
		// A fixed 900 ms in three waits, for steps where there is no condition to poll.
		for (int i = 0; i < 3; i++)
			waitFor(300);
	}

	private static void menu(HomeActivityGroup group, int id) {
		// Calls the shell's menu handler directly with an item that carries only the id, then
		// calls idle before the test looks at the result.
		group.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	/** Opens the network settings from the menu. */
	private static NetSetActivity openNetSet(HomeActivityGroup group) {
		menu(group, R.id.menu_netSet);
		// The settings screen is started for a result. Its intent is taken from the shell's record
		// and built into a NetSetActivity directly, so the result must later be handed back by
		// hand.
		ShadowActivity.IntentForResult next = shadowOf(group).getNextStartedActivityForResult();
		return Robolectric.buildActivity(NetSetActivity.class, next.intent).setup().get();
	}

	/**
	 * Device 16 is set on before the room opens, so the reply to the room query carries it: the
	 * second tile shows open while the first stays closed. The grid lists nine devices although
	 * the gateway holds four.
	 */
	@Test
	public void pickingRoomQueriesGatewayAndShowsItsDevicesState() throws Exception {
		HomeActivityGroup group = shellOnGateway();
		gw.setState("30", "16", true);
		RegionControlActivity room = openRoom(group, "客厅");
		// The query the app sends for room 30 when that room is opened.
		assertNotNull(gw.awaitFrame(GatewayStandIn.withChecksum("B41E00300001700007"), 3000));
		waitUntil(3000, () -> switchImage(room, 1) == R.drawable.dev_open);
		assertEquals(9, ((GridView) room.findViewById(R.id.devs_grid)).getAdapter().getCount());
		assertEquals("光管", ((TextView) device(room, 0, R.id.devNameTV)).getText().toString());
		assertEquals(R.drawable.dev_close, switchImage(room, 0));
	}

	@Test
	public void switchSendsCommandAndShowsEchoedState() throws Exception {
		RegionControlActivity room = openRoom(shellOnGateway(), "客厅");
		// Lets the room's opening query and its reply finish before the switch is tapped.
		settle();
		tap(device(room, 0, R.id.devBTStateIV));
		// The first tap's command. The gateway then reports device 04 on, and settle lets that
		// state reach the icon.
		assertNotNull(gw.awaitFrame(GatewayStandIn.withChecksum("B41E00300401010007"), 3000));
		settle();
		assertTrue(gw.state("30", "04"));
		assertEquals(R.drawable.dev_open, switchImage(room, 0));
		// a switch that is on is switched off
		tap(device(room, 0, R.id.devBTStateIV));
		// The second tap must send a different frame, after which the gateway holds the device off
		// and the icon returns to closed.
		assertNotNull(gw.awaitFrame(GatewayStandIn.withChecksum("B41E00300401020007"), 3000));
		settle();
		assertFalse(gw.state("30", "04"));
		assertEquals(R.drawable.dev_close, switchImage(room, 0));
	}

	@Test
	public void clientReconnectsAfterTheGatewayResetsTheConnection() throws Exception {
		RegionControlActivity room = openRoom(shellOnGateway(), "客厅");
		settle();
		// Reads the gateway's private list of accepted sockets and closes each one, so the app's
		// end sees a reset rather than an orderly close.
		for (Socket client : GatewayTest.<List<Socket>>field(gw, "clients")) {
			client.setSoLinger(true, 0); // closed so, the connection is reset
			client.close();
		}
		// After the reset, the tap's frame can only reach the gateway if the client has opened a
		// new connection to it.
		settle();
		tap(device(room, 0, R.id.devBTStateIV));
		assertNotNull(gw.awaitFrame(GatewayStandIn.withChecksum("B41E00300401010007"), 3000));
	}

	@Test
	public void offlineSwitchShowsConnectTipAndRevertsAfter3s() throws Exception {
		HomeActivityGroup group = shellOnGateway();
		// The gateway is closed right after the shell connects, leaving the client nothing to
		// reconnect to.
		gw.close();
		// The client must first notice the loss, and then the shell's reconnect window must end,
		// before the tap can give the failed-connection tip.
		waitUntil(10000, () -> !HomeActivity.client.isConnect());
		waitUntil(6000, () -> HomeActivityGroup.tryConnectTimeOver);
		RegionControlActivity room = openRoom(group, "客厅");
		waitFor(200);
		tap(device(room, 0, R.id.devBTStateIV));
		assertTrue(ShadowToast.showedToast("内网连接失败,请检查wifi状态和内网设置!"));
		// The icon flips to open at once, still shows open 2 s later, and must be back to closed
		// within the next 2 s, so it reverts between 2 and 4 s after the tap.
		assertEquals(R.drawable.dev_open, switchImage(room, 0));
		waitFor(2000);
		assertEquals(R.drawable.dev_open, switchImage(room, 0));
		waitUntil(2000, () -> switchImage(room, 0) == R.drawable.dev_close);
	}

	@Test
	public void masterBedroomAndBathroomUseTheirOwnCodes() throws Exception {
		gw = new GatewayStandIn(0, "36: 04", "49: 04");
		HomeActivityGroup group = enterShellOn(gw);
		// Each pair is a room's shown name and its code. The code is spliced into the expected
		// frames, so each room must send its own code.
		for (String[] r : new String[][] { { "主卧", "36" }, { "洗浴室", "49" } }) {
			gw.setState(r[1], "04", true);
			RegionControlActivity room = openRoom(group, r[0]);
			assertNotNull(gw.awaitFrame(GatewayStandIn.withChecksum("B41E00" + r[1] + "0001700007"), 3000));
			waitUntil(3000, () -> switchImage(room, 0) == R.drawable.dev_open);
			tap(device(room, 0, R.id.devBTStateIV));
			assertNotNull(gw.awaitFrame(GatewayStandIn.withChecksum("B41E00" + r[1] + "0401020007"), 3000));
			// The tap on a switch the gateway holds on turns it off there.
			waitUntil(3000, () -> !gw.state(r[1], "04"));
		}
	}

	@Test
	public void gatewayStateFramesSwitchShownRoomsIcons() throws Exception {
		RegionControlActivity room = openRoom(shellOnGateway(), "客厅");
		settle();
		gw.setState("46", "04", true); // the study's tube light, not shown
		// The pause gives an update from the wrong room time to show before the checks below.
		settle();
		gw.setState("30", "01", true); // the living room's lamp, 5th of its devices
		waitUntil(3000, () -> switchImage(room, 4) == R.drawable.dev_open);
		// Position 0 is device 04. It must stay closed although the study's 04 turned on, so
		// updates are matched by room as well as by device.
		assertEquals(R.drawable.dev_close, switchImage(room, 0));
	}

	@Test
	public void netSetSavesAndClientReconnects() throws Exception {
		HomeActivityGroup group = shellOnGateway();
		// A second gateway on its own port. The test types that port into the settings and waits
		// for the app to connect to it.
		GatewayStandIn other = new GatewayStandIn(0, "46: 04");
		try {
			NetSetActivity netSet = openNetSet(group);
			assertEquals("127.0.0.1", ((TextView) netSet.findViewById(R.id.innerIPET)).getText().toString());
			assertEquals(String.valueOf(gw.port()), ((TextView) netSet.findViewById(R.id.innerPortET)).getText().toString());
			type(netSet.findViewById(R.id.innerPortET), String.valueOf(other.port()));
			tap(netSet.findViewById(R.id.netset_saveIV));
			assertTrue(netSet.isFinishing());
			// The new port is saved under innerPort_setting in anna's netSet.txt, and result code
			// 3 is what the shell is handed below.
			assertEquals(3, shadowOf(netSet).getResultCode());
			assertEquals(String.valueOf(other.port()), new FileUtil("anna", "netSet.txt").readContentFromSDFile("innerPort_setting"));
			// The result is delivered by hand because the settings activity was built outside the
			// shell. Only then does the client retarget to other.
			shadowOf(group).receiveResult(netSet.getIntent(), 3, shadowOf(netSet).getResultIntent());
			assertTrue(other.awaitClient(10000));
		} finally {
			// other is not held in gw, so the @After hook would not close it.
			other.close();
		}
	}

	@Test
	public void netSetRefusesEachBadFieldAndBackSavesNothing() throws Exception {
		HomeActivityGroup group = enterShell("anna");
		int[] fields = { R.id.domainNameET, R.id.domainPortET, R.id.innerIPET, R.id.innerPortET };
		// One bad value per field, matched by index to the field and its tip: a domain without a
		// dot, a port with a letter, an IP of three parts, and an empty port.
		String[] bad = { "nodot", "80a", "1.2.3", "" };
		String[] tips = { "域名格式不正确", "域名端口格式不正确", "设备内网IP格式不正确", "设备内网端口格式不正确" };
		for (int i = 0; i < fields.length; i++) {
			NetSetActivity netSet = openNetSet(group);
			type(netSet.findViewById(fields[i]), bad[i]);
			tap(netSet.findViewById(R.id.netset_saveIV));
			assertTrue(ShadowToast.showedToast(tips[i]));
			assertFalse(netSet.isFinishing());
			// Back finishes the screen without saving. A fresh screen opens each round, so only
			// one field is bad at a time.
			tap(netSet.findViewById(R.id.netset_backIV));
			assertTrue(netSet.isFinishing());
		}
		// No round saved, so the inner IP key was never written.
		assertNull(new FileUtil("anna", "netSet.txt").readContentFromSDFile("innerIP_setting"));
	}

	/** A second gateway, named in the preferences as the domain's address. */
	private static GatewayStandIn domainGateway() throws Exception {
		GatewayStandIn domain = new GatewayStandIn(0, "46: 04");
		// Written with commit, so the values are in the preferences before the menu picks the
		// domain network.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("domainName_setting", "127.0.0.1").putString("domainPort_setting", String.valueOf(domain.port())).commit();
		return domain;
	}

	@Test
	public void netSelectRetargetsClientAndTipsWhileConnecting() throws Exception {
		HomeActivityGroup group = shellOnGateway();
		GatewayStandIn domain = domainGateway();
		menu(group, R.id.menu_netSelect);
		// Ticking the domain box closes the popup and retargets the client to the domain gateway,
		// after which connectMode reads 2.
		assertTrue(((PopupWindow) field(group, "netSelectPop")).isShowing());
		LinearLayout popup = field(group, "netSelectlay");
		tap(popup.findViewById(R.id.domainNetCB));
		assertFalse(((PopupWindow) field(group, "netSelectPop")).isShowing());
		assertTrue(domain.awaitClient(10000));
		assertEquals(2, HomeActivityGroup.connectMode);
		// With the domain gateway gone and the client disconnected, search gives the connecting
		// tip instead of starting.
		domain.close();
		waitUntil(10000, () -> !HomeActivity.client.isConnect());
		menu(group, R.id.menu_search);
		assertTrue(ShadowToast.showedToast("尝试连接中，请稍后！"));
		// back to the inner network's gateway
		menu(group, R.id.menu_netSelect);
		tap(popup.findViewById(R.id.innerNetCB));
		// Picking the inner network unticks the domain box. The study query then reaching gw shows
		// the client went back to it.
		assertFalse(((CheckBox) popup.findViewById(R.id.domainNetCB)).isChecked());
		waitUntil(10000, () -> HomeActivity.client.isConnect());
		openRoom(group, "书房");
		assertNotNull(gw.awaitFrame(GatewayStandIn.withChecksum("B41E00460001700007"), 3000));
	}

	@Test
	public void deviceSearchRebuildsRoomsFromGatewayReplies() throws Exception {
		HomeActivityGroup group = shellOnGateway();
		menu(group, R.id.menu_search);
		assertNull(new FileUtil("anna", "devsConfig.txt").readContentFromSDFile("主卧"));
		// While the search runs, the room bar is hidden and the animated search panel is shown.
		assertEquals(View.GONE, ((View) field(group, "locLay")).getVisibility());
		HomeActivity home = (HomeActivity) group.getLocalActivityManager().getCurrentActivity();
		assertEquals(View.VISIBLE, home.findViewById(R.id.searchlay).getVisibility());
		assertTrue(((AnimationDrawable) home.findViewById(R.id.searchIV).getBackground()).isRunning());
		// The first frame the gateway receives is the search's opening frame, ahead of any room
		// query.
		assertNotNull(gw.awaitFrame("8700000000000402076C", 3000));
		assertEquals("8700000000000402076C", gw.received().get(0));
		// The app goes on to the next query when its 1 s pause is interrupted: the test cuts the
		// pauses to 100 ms, which leaves the gateway ample time to answer each query.
		Thread search = null;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getSimpleName().equals("SendSearchCodeThread"))
				search = t;
		// Polls every 100 ms and interrupts only a timed wait. The loop ends when the thread has
		// sent all its queries and finished.
		while (search.isAlive()) {
			Thread.sleep(100);
			if (search.getState() == Thread.State.TIMED_WAITING)
				search.interrupt();
		}
		waitUntil(3000, () -> home.findViewById(R.id.searchlay).getVisibility() == View.GONE);
		int queries = 0;
		for (String frame : gw.received())
			if (frame.matches("B41E00\\d\\d0001700007.."))
				queries++;
		// Room queries are counted by pattern: a two-digit room code, then two trailing characters
		// after the fixed part. 99 queries leave the progress text at 99%.
		assertEquals(99, queries);
		assertEquals("99%", ((TextView) home.findViewById(R.id.searchProTV)).getText().toString());
		FileUtil devs = new FileUtil("anna", "devsConfig.txt"), names = new FileUtil("anna", "locationNames.txt"),
				scenes = new FileUtil("anna", "locSceneConfig.txt");
		// Only rooms the gateway answered are stored: four devices for the living room, one for
		// the study, and no entry for 主卧.
		assertEquals("光管,窗帘,电视机,灯", devs.readContentFromSDFile("客厅"));
		assertEquals("光管", devs.readContentFromSDFile("书房"));
		assertNull(devs.readContentFromSDFile("主卧"));
		assertEquals("书房,a3,b3", names.readContentFromSDFile("书房"));
		assertEquals(List.of("客厅", "书房", "主页"), scenes.readKeysfromSDFile());
		assertEquals("情景一,s4;情景二,s8;情景三,s2", scenes.readContentFromSDFile("主页"));
		// Once the search is done, the bar comes back, rebuilt with just the two answered rooms in
		// stored order.
		assertEquals(View.VISIBLE, ((View) field(group, "locLay")).getVisibility());
		assertEquals(List.of("客厅", "书房"), roomBar(group));
	}
}
