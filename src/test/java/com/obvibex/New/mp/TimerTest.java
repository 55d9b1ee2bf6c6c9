/*
 * Drives the timer pages of the app shell under Robolectric and checks both the screens and the
 * two per-user files behind them. timerName.txt maps a timer name to "hour:minute;seven weekday
 * flags, Monday first;enabled flag". timerDevices.txt maps the same name to comma-separated
 * entries, each a state digit followed by a device name. The firing tests write those files
 * directly through timer(), point the app at a GatewayStandIn, call tick() and then wait for the
 * frames the gateway receives. now() and time() together keep the minute written into a timer
 * equal to the minute of the tick.
 */
package com.obvibex.New.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvibex.New.util.DensityUtil;
import com.obvibex.New.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import standin.GatewayStandIn;

/** J30-J32: the timer list, the timer editor, and timers sending their frames at their minute. */
public class TimerTest extends AppTest {

	/** J30: rows from the timer files; enable, fold, device toggle/remove/add, delete, edit. */
	@Test
	public void listTogglesFoldsDeletesEditsAndKeepsDevices() throws Exception {
		HomeActivityGroup group = enterShell("anna");
		FileUtil names = file("timerName.txt"), devs = file("timerDevices.txt");
		// 7:5 is 07:05 without padding, the form time() writes; 1000000 sets only Monday, which
		// the editor shows as 星期一; the last 1 enables the timer.
		names.writeToSDFile("起床", "7:5;1000000;1");
		names.writeToSDFile("睡觉", "22:30;0000000;1");
		// 睡觉 gets no device entry, so only the first row has devices.
		devs.writeToSDFile("起床", "1客厅光管,0客厅灯");
		TimerActivity timers = openTimers(group);
		LinearLayout list = timers.findViewById(R.id.timerlayContainer);
		// One row appears per entry in timerName.txt.
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("07:05", text(row, R.id.timertimeTV));

		// Unticking the enable box rewrites only the last flag, from 1 to 0.
		tap(row.findViewById(R.id.timerItemCB));
		assertEquals("7:5;1000000;0", names.readContentFromSDFile("起床"));
		// The fold box animates the row height between 315 dp open and 55 dp folded, so
		// awaitHeight polls rather than asserting at once.
		tap(row.findViewById(R.id.timerfoldCB));
		awaitHeight(row, DensityUtil.dip2px(timers, 315));
		tap(row.findViewById(R.id.timerfoldCB));
		awaitHeight(row, DensityUtil.dip2px(timers, 55));

		LinearLayout rowDevs = row.findViewById(R.id.timerItemdevsContainlay);
		assertEquals("客厅光管", text(rowDevs.getChildAt(0), R.id.devTV));
		// Toggling the first device flips its digit from 1 to 0; deleting the second device drops
		// 0客厅灯 from the entry, leaving 0客厅光管.
		tap(rowDevs.getChildAt(0).findViewById(R.id.devStateIV));
		tap(rowDevs.getChildAt(1).findViewById(R.id.devDelIV));
		assertEquals("0客厅光管", devs.readContentFromSDFile("起床"));
		assertEquals(1, rowDevs.getChildCount());

		tap(row.findViewById(R.id.addtimerdevIV));
		// The add button opens the dialog that TimerActivity keeps in its deviceDialog field.
		Dialog dialog = field(timers, "deviceDialog");
		ListView choices = dialog.findViewById(R.id.devicesLV);
		tap(choices.getChildAt(0).findViewById(R.id.dialog_deviceStateCB)); // 客厅光管, held already
		tap(choices.getChildAt(4).findViewById(R.id.dialog_deviceStateCB)); // 客厅灯
		tap(dialog.findViewById(R.id.dialog_device_ensureTV));
		assertFalse(dialog.isShowing());
		// The device already held keeps its state 0 even though it is ticked again, and the newly
		// added device joins after it with state 1.
		assertEquals("0客厅光管,1客厅灯", devs.readContentFromSDFile("起床"));
		assertEquals(2, rowDevs.getChildCount());

		// Deleting a row removes its key from timerName.txt; reading a missing key gives null.
		tap(list.getChildAt(1).findViewById(R.id.timerdeleteIV));
		assertEquals(1, list.getChildCount());
		assertNull(names.readContentFromSDFile("睡觉"));

		// The edit button opens TimerSetActivity inside the group, with the row's name, time and
		// weekdays filled in.
		tap(row.findViewById(R.id.timereditIV));
		TimerSetActivity set = (TimerSetActivity) page(group);
		assertEquals("起床", text(set, R.id.renametimerET));
		assertEquals("07:05", text(set, R.id.timedisTV));
		assertEquals("星期一", text(set, R.id.weekdaydisTV));
		type(set.findViewById(R.id.renametimerET), "早起");
		// Saving under a new name moves both the config and the device entry to the new key and
		// drops the old device entry.
		tap(set.findViewById(R.id.timerensureIV));
		assertEquals("7:5;1000000;1", names.readContentFromSDFile("早起"));
		assertEquals("0客厅光管,1客厅灯", devs.readContentFromSDFile("早起"));
		assertNull(devs.readContentFromSDFile("起床"));
		// page(group) is read again because the editor was the current page, not the earlier list.
		list = page(group).findViewById(R.id.timerlayContainer);
		assertEquals("早起", text(list.getChildAt(0), R.id.timerNameTV));
	}

	/** J31: a new timer from the time wheel (each wheel dragged by one row) and weekdays; name checks; cancel. */
	@Test
	public void editorSetsTimeAndWeekdaysAndChecksTheName() throws Exception {
		HomeActivityGroup group = enterShell("anna");
		tap(openTimers(group).findViewById(R.id.addTV));
		TimerSetActivity set = (TimerSetActivity) page(group);
		// With no name, saving is refused with a toast and the editor stays open.
		tap(set.findViewById(R.id.timerensureIV));
		assertEquals("请输入定时名称", ShadowToast.getTextOfLatestToast());

		tap(set.findViewById(R.id.secondlay));
		Dialog timeDialog = field(set, "timeDialog");
		// Lets the work the dialog posted on opening run before the wheels are touched.
		later(100);
		// One row each way: the hour wheel goes up by 35 px and the minute wheel down by 35 px,
		// which together give 13:59 below.
		drag(timeDialog.findViewById(R.id.hourScroll), -35);
		drag(timeDialog.findViewById(R.id.minuteScroll), 35);
		tap(timeDialog.findViewById(R.id.timeSetEnsureTV));
		assertFalse(timeDialog.isShowing());
		assertEquals("13:59", text(set, R.id.timedisTV));

		tap(set.findViewById(R.id.thirdlay));
		Dialog weekDialog = field(set, "weekDialog");
		tap(weekDialog.findViewById(R.id.MondayCB));
		tap(weekDialog.findViewById(R.id.WednesdayCB));
		tap(weekDialog.findViewById(R.id.dialog_week_ensureTV));
		// Chosen weekdays are listed Monday first and joined with commas.
		assertEquals("星期一,星期三", text(set, R.id.weekdaydisTV));

		type(set.findViewById(R.id.renametimerET), "起床");
		tap(set.findViewById(R.id.timerensureIV));
		// Monday and Wednesday become the flags 1010000, and a new timer is saved enabled.
		assertEquals("13:59;1010000;1", file("timerName.txt").readContentFromSDFile("起床"));
		LinearLayout list = page(group).findViewById(R.id.timerlayContainer);
		assertEquals("13:59", text(list.getChildAt(0), R.id.timertimeTV));

		// A second timer with the same name is refused; cancelling then returns to a list that
		// still has one row.
		tap(page(group).findViewById(R.id.addTV));
		type(page(group).findViewById(R.id.renametimerET), "起床");
		tap(page(group).findViewById(R.id.timerensureIV));
		assertEquals("定时名称重复", ShadowToast.getTextOfLatestToast());
		tap(page(group).findViewById(R.id.timercancelIV));
		assertEquals(1, ((LinearLayout) page(group).findViewById(R.id.timerlayContainer)).getChildCount());
	}

	/** J32 through the connected client: an enabled timer of today fires and stays on; a disabled one does not. */
	@Test
	public void enabledTimerOfTodayFiresThroughConnectedClient() throws Exception {
		GatewayStandIn gw = new GatewayStandIn(0, "30: 04 01");
		pointAppAt(gw.port());
		enterShell("anna");
		// In this case the shell's own HomeActivity.client is connected before any timer is
		// written.
		assertTrue(gw.awaitClient(10000) && HomeActivity.client.isConnect());
		Calendar now = now();
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (d + 5) % 7 maps Monday 2 to 0 and
		// Sunday 1 to 6.
		int day = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday first
		// Seven flags with only today set: on a Wednesday day is 2, giving "00" + "1" + "0000" =
		// "0010000".
		String days = "0000000".substring(0, day) + "1" + "000000".substring(day);
		// A disabled timer due every day, which must send nothing.
		timer("关着", time(now) + ";1111111;0", "1客厅灯");
		timer("每天", time(now) + ";" + days + ";1", "1客厅光管,1客厅照明10");
		tick();
		assertNotNull(gw.awaitFrame("B41E003004010100", 5000));
		assertNotNull(gw.awaitFrame("B41E003080010100", 5000));
		// 1客厅灯 produces this frame in the other tests, so its absence shows the disabled timer did
		// not fire.
		assertFalse(gw.received().toString().contains("B41E003001010100"));
		// A repeating timer stays enabled after firing.
		assertEquals(time(now) + ";" + days + ";1", file("timerName.txt").readContentFromSDFile("每天"));
		gw.close();
	}

	/** J32 without a connected client: the receiver opens its own from the settings. A one-shot timer turns off. */
	@Test
	public void oneShotTimerFiresThroughOwnClientAndTurnsOff() throws Exception {
		enterShell("anna");
		GatewayStandIn gw = new GatewayStandIn(0, "30: 04 01");
		pointAppAt(gw.port());
		// No client is connected, so the firing path has to open its own from the settings that
		// pointAppAt changed.
		assertFalse(HomeActivity.client != null && HomeActivity.client.isConnect());
		Calendar now = now();
		// All weekday flags at 0 make a one-shot timer.
		timer("一次", time(now) + ";0000000;1", "0客厅灯");
		tick();
		// After firing, only the enabled flag is rewritten, to 0.
		assertEquals(time(now) + ";0000000;0", file("timerName.txt").readContentFromSDFile("一次"));
		assertNotNull(gw.awaitFrame("B41E003001010200", 8000));
		gw.close();
	}

	/** Two timers of one minute without a connection: each opens its own client and closes it. */
	@Test
	public void twoTimersOfOneMinuteCloseTheirOwnClients() throws Exception {
		enterShell("anna");
		GatewayStandIn gw = new GatewayStandIn(0, "30: 04 01");
		pointAppAt(gw.port());
		// Baseline count of reader threads, taken before the timers fire.
		int readers = clientReaders();
		Calendar now = now();
		timer("一", time(now) + ";0000000;1", "1客厅灯");
		timer("二", time(now) + ";0000000;1", "1客厅光管");
		tick();
		assertNotNull(gw.awaitFrame("B41E003001010100", 8000));
		assertNotNull(gw.awaitFrame("B41E003004010100", 8000));
		// Gives both clients time to close before their reader threads are counted again.
		waitFor(3000);
		// No more reader threads than at the start means each timer closed the client it opened.
		assertTrue(clientReaders() <= readers);
		gw.close();
	}

	/** The app's gateway clients' reader threads still running. */
	private static int clientReaders() {
		// Counts threads, not frames: the break keeps a thread whose stack holds several
		// ClientThread frames from being counted twice.
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals("com.obvibex.New.entity.Client$ClientThread")) {
					n++;
					break;
				}
		return n;
	}

	/** The shell opened again (a user change) starts the running timer service again; a timer still fires once. */
	@Test
	public void timerFiresOnceAfterTheShellStartsAgain() throws Exception {
		GatewayStandIn gw = new GatewayStandIn(0, "30: 04 01");
		HomeActivityGroup group = enterShellOn(gw);
		// The timer service is started before the user change, so the shell starting again meets a
		// service that is already running.
		startServices();
		group.onOptionsItemSelected(new RoboMenuItem(R.id.menu_user_change));
		AppOpenActivity open = (AppOpenActivity) follow(group);
		LoginTest.typeAndTap(open, "anna", R.id.userloginIB);
		follow(follow(open));
		Calendar now = now();
		timer("每天", time(now) + ";1111111;1", "1客厅灯");
		tick();
		assertNotNull(gw.awaitFrame("B41E003001010100", 5000));
		waitFor(3000);
		// Exactly one matching frame in three seconds shows that the service, though started
		// twice, fires the timer only once.
		assertEquals(1, gw.received().stream().filter(f -> f.startsWith("B41E003001010100")).count());
		gw.close();
	}

	/** A timer saved before any device was added fires nothing, and the next timer still fires. */
	@Test
	public void enabledTimerWithoutDevicesFiresNothing() throws Exception {
		GatewayStandIn gw = new GatewayStandIn(0, "30: 04 01");
		enterShellOn(gw);
		Calendar now = now();
		// null writes no timerDevices.txt entry at all, as for a timer saved before any device was
		// added.
		timer("空的", time(now) + ";0000000;1", null);
		timer("开灯", time(now) + ";0000000;1", "1客厅灯");
		tick();
		// The second timer's frame arriving shows that the device-less timer did not stop the rest
		// from firing.
		assertNotNull(gw.awaitFrame("B41E003001010100", 5000));
		gw.close();
	}

	private static Activity page(HomeActivityGroup group) {
		// Callers read the current page afresh after each step, because it changes whenever the
		// group opens another page.
		return group.getLocalActivityManager().getCurrentActivity();
	}

	private static TimerActivity openTimers(HomeActivityGroup group) {
		// Taps the timer icon in the shell's page selector, which the group keeps in its
		// pageSelectlay field.
		tap(((LinearLayout) field(group, "pageSelectlay")).findViewById(R.id.timerIV));
		return (TimerActivity) page(group);
	}

	private static FileUtil file(String name) {
		// Reads AppOpenActivity.UserName at call time, so the file belongs to whichever user is
		// logged in.
		return new FileUtil(AppOpenActivity.UserName, name);
	}

	private static String text(Activity page, int id) {
		return text(page.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Runs what is posted to the main thread within the next ms of its clock. */
	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A slow finger drag (no fling) by dy pixels, then the wheel's settling check. */
	private static void drag(View v, int dy) {
		// The events are one second apart, so the finger moves slowly and the wheel scrolls
		// without a fling; only y changes.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 50 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 50 + dy, 0));
		later(100);
	}

	private static void awaitHeight(View v, int px) {
		// Polls for up to 50 × 100 ms = 5 s while the fold animation runs, then asserts the final
		// height.
		for (int i = 0; i < 50 && v.getLayoutParams().height != px; i++)
			waitFor(100);
		assertEquals(px, v.getLayoutParams().height);
	}

	/** Now, a few seconds clear of the next minute. */
	private static Calendar now() {
		// After second 54 it waits 6 s into the next minute, so 12:30:57 becomes 12:31:03 and the
		// timer's minute cannot pass before tick().
		if (Calendar.getInstance().get(Calendar.SECOND) > 54)
			waitFor(6000);
		return Calendar.getInstance();
	}

	private static String time(Calendar c) {
		// Nothing is zero-padded, so 7:05 gives "7:5", the form timerName.txt holds.
		return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
	}

	private static void timer(String name, String config, String devices) {
		// Writes straight into the files the timer pages read, without going through the editor.
		file("timerName.txt").writeToSDFile(name, config);
		if (devices != null)
			file("timerDevices.txt").writeToSDFile(name, devices);
	}

	/** The OS starts the timer service the app asked for, then delivers the minute tick. */
	private static void tick() {
		startServices();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// Runs the main-thread work that the broadcast caused.
		idle();
	}
}
