/*
 * Drives the shell's security page under Robolectric: each test enters the shell as user anna,
 * opens SecurityActivityGroup from the page menu, switches its tabs and checks icons, typed text,
 * toasts and the per-user cameraDevices.txt that FileUtil reads and writes. Camera tests seed that
 * file, pick a channel through CameraSelectActivity and pass its result back to the shell group
 * themselves, so the camera tab logs in through the HCNetSDK and AVNetSDK classes and plays into a
 * tile. The home and security fields are set by openSecurity, so every test reaches it before the
 * helpers use them. Statics on CameraActivity and AlarmActivity are reset after each test.
 */
package com.obvibex.New.mp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.hikvision.netsdk.HCNetSDK;
import com.mm.android.avnetsdk.AVNetSDK;
import com.obvibex.New.entity.CameraFrameLayout;
import com.obvibex.New.entity.DH_Camera;
import com.obvibex.New.entity.HK_Camera;
import com.obvibex.New.util.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Arrays;

/** J33-J36: the security page's tabs, alarm, camera settings and cameras. */
public class SecurityTest extends AppTest {
	/**
	 * Set by openSecurity; openCameraList reads the started intent from it and pickFirstChannel
	 * dispatches the picker's result to it, so neither works before openSecurity has run.
	 */
	private HomeActivityGroup home;
	/**
	 * The group the shell hosts; tab() reads its current activity, and its embedded id routes the
	 * picker's result in pickFirstChannel.
	 */
	private SecurityActivityGroup security;

	/** The tab and camera state the app keeps in statics, cleared for the next test. */
	@After
	public void clearSecurityState() {
		// cameraNames and btPos are statics that outlive the activities, so a camera picked into a
		// tile or an alarm mode chosen in one test would still be set when the next test opens the
		// page.
		Arrays.fill(CameraActivity.cameraNames, null);
		AlarmActivity.btPos = -1;
	}

	/** Enters the shell and opens the security page from the page menu. */
	private SecurityActivityGroup openSecurity() throws Exception {
		home = enterShell("anna");
		// pageSelectlay is the content of the shell's page menu popup; its security item is tapped
		// without showing the popup, and the shell swaps its page to the security group.
		View menu = field(home, "pageSelectlay");
		tap(menu.findViewById(R.id.savaGuardIV));
		// The shell hosts pages through its LocalActivityManager, so after the tap its current
		// activity is the security group; the cast fails if another page opened.
		security = (SecurityActivityGroup) home.getLocalActivityManager().getCurrentActivity();
		return security;
	}

	/** Opens the security page's tab behind the given tab button. */
	private Activity openTab(int tabId) throws Exception {
		openSecurity();
		// Tab buttons sit on the group's own layout, not on the tab's, so they are found through
		// security.
		tap(security.findViewById(tabId));
		return tab(security);
	}

	/**
	 * The tab shown. For the OS, a hosted activity's getParent() is the group that embeds it;
	 * Robolectric answers only what setParent gave it, so this plays that part.
	 */
	private static Activity tab(SecurityActivityGroup security) {
		Activity tab = security.getLocalActivityManager().getCurrentActivity();
		shadowOf(tab).setParent(security);
		return tab;
	}

	private static int shown(ImageView v) {
		// Gives the resource id the drawable was inflated from, so icon asserts compare against
		// R.drawable ids instead of drawable objects.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// One event at (x, y) with equal down and event times and no meta state; idle then flushes
		// the main looper so anything the touch posted has run before the asserts.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		idle();
	}

	@Test
	public void tabsSwitchAmongTalkBackVideoAndAlarm() throws Exception {
		openSecurity();
		// The group opens on the talk-back tab before any button is tapped.
		assertEquals(TalkBackActivity.class, tab(security).getClass());
		View video = security.findViewById(R.id.videoIV);
		tap(video);
		assertEquals(CameraActivity.class, tab(security).getClass());
		// The camera tab's button shows video2 while its tab is shown and goes back to video once
		// another tab is chosen.
		assertEquals(R.drawable.video2, shadowOf(video.getBackground()).getCreatedFromResId());
		tap(security.findViewById(R.id.bealarmIV));
		assertEquals(AlarmActivity.class, tab(security).getClass());
		assertEquals(R.drawable.video, shadowOf(video.getBackground()).getCreatedFromResId());
		tap(security.findViewById(R.id.security_talkbackIV));
		assertEquals(TalkBackActivity.class, tab(security).getClass());
	}

	@Test
	public void alarmModesSwapIconsAndZoneNamesAreKept() throws Exception {
		Activity alarm = openTab(R.id.bealarmIV);
		ImageView atHome = (ImageView) alarm.findViewById(R.id.at_homeIV);
		ImageView fire = (ImageView) alarm.findViewById(R.id.fireIV);
		// A tapped mode shows its second image; pressing another mode clears it back to at_home1
		// already on ACTION_DOWN, while the pressed one shows fire_down until ACTION_UP turns it
		// to fire2.
		tap(atHome);
		assertEquals(R.drawable.at_home2, shown(atHome));
		touch(fire, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(R.drawable.fire_down, shown(fire));
		assertEquals(R.drawable.at_home1, shown(atHome));
		touch(fire, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(R.drawable.fire2, shown(fire));
		ImageView disarming = (ImageView) alarm.findViewById(R.id.disarmingIV);
		tap(disarming);
		// After disarming, fire is back to fire1 and disarming itself shows disarming1, so no mode
		// is left showing as chosen.
		assertEquals(R.drawable.fire1, shown(fire));
		assertEquals(R.drawable.disarming1, shown(disarming));

		View zone3 = alarm.findViewById(R.id.defense_area3ET);
		assertEquals("防区3", ((EditText) zone3).getText().toString());
		assertTrue(zone3.requestFocus());
		type(zone3, "车库");
		// Tapping the surrounding layout takes focus off the zone field, which ends the edit.
		tap(alarm.findViewById(R.id.defenseETLay));
		assertFalse(zone3.hasFocus());

		// Going to the camera tab and back must bring back both the typed zone name and the fire
		// mode, so neither may be held only in the tab's views.
		tap(security.findViewById(R.id.videoIV));
		tap(security.findViewById(R.id.bealarmIV));
		Activity again = tab(security);
		assertEquals("车库", ((EditText) again.findViewById(R.id.defense_area3ET)).getText().toString());
		assertEquals(R.drawable.fire2, shown((ImageView) again.findViewById(R.id.fireIV)));
	}

	/** Taps the add button of the camera tab's tile n (from 1) and starts the camera list it asked for. */
	private ActivityController<CameraSelectActivity> openCameraList(CameraActivity camera, int n) {
		// In an ActivityGroup a child's startActivityForResult goes up to the outermost activity,
		// so the request is read from the shell's shadow, with the tile number as its request
		// code.
		tap(tile(camera, n).camAddIB);
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(n, asked.requestCode);
		// The asked-for intent is replayed into a new controller that setup() creates, starts and
		// resumes, as the OS would start it.
		return Robolectric.buildActivity(CameraSelectActivity.class, asked.intent).setup();
	}

	private static void save(CameraSetActivity set, String name, String addr, String port, String user, String pwd,
			String channels) {
		// All six fields are typed on every call, blanks included, so each bad row differs from
		// the good values in one field only.
		type(set.findViewById(R.id.cameraNameET), name);
		type(set.findViewById(R.id.cameraAddrET), addr);
		type(set.findViewById(R.id.cameraPortET), port);
		type(set.findViewById(R.id.cameraUsrET), user);
		type(set.findViewById(R.id.cameraPwdET), pwd);
		type(set.findViewById(R.id.channerNumET), channels);
		// A save either toasts the first problem and keeps the screen open, or writes the entry
		// and finishes.
		tap(set.findViewById(R.id.cameraset_saveIV));
	}

	@Test
	public void cameraSettingsCheckAddAndRename() throws Exception {
		CameraActivity camera = (CameraActivity) openTab(R.id.videoIV);
		ActivityController<CameraSelectActivity> list = openCameraList(camera, 1);
		list.get().findViewById(R.id.cameraAddlay).performClick();
		// The add row opens the settings screen empty; follow gives back the CameraSetActivity it
		// started.
		CameraSetActivity set = (CameraSetActivity) follow(list.get());
		Spinner brand = (Spinner) set.findViewById(R.id.cameraBrandSP);
		// Position 0 of each spinner is the default selection, which is why the good save below
		// writes 海康 and IP without touching them.
		assertEquals(2, brand.getCount());
		assertEquals("大华", brand.getItemAtPosition(1));
		assertEquals("域名", ((Spinner) set.findViewById(R.id.cameraConModeSP)).getItemAtPosition(1));

		// Each row holds the good values but one: an empty name, empty address, non-numeric port,
		// empty user, empty password or empty channel count, followed by the toast expected for
		// it.
		String[][] bad = { { "", "127.0.0.1", "8000", "admin", "12345", "4", "设备名称不能为空" },
				{ "door", "", "8000", "admin", "12345", "4", "地址不能为空" },
				{ "door", "127.0.0.1", "80a", "admin", "12345", "4", "端口格式错误" },
				{ "door", "127.0.0.1", "8000", "", "12345", "4", "用户名不能为空" },
				{ "door", "127.0.0.1", "8000", "admin", "", "4", "密码不能为空" },
				{ "door", "127.0.0.1", "8000", "admin", "12345", "", "通道数格式错误" } };
		for (String[] b : bad) {
			save(set, b[0], b[1], b[2], b[3], b[4], b[5]);
			assertEquals(b[6], ShadowToast.getTextOfLatestToast());
			// A refused save must leave the screen open, since the same set is reused for every
			// row.
			assertFalse(set.isFinishing());
		}
		save(set, "door", "127.0.0.1", "8000", "admin", "12345", "4");
		assertTrue(set.isFinishing());
		FileUtil file = new FileUtil("anna", "cameraDevices.txt");
		// Devices are stored per user, keyed by device name, with brand, mode, address, port,
		// user, password and channel count joined by commas in that order.
		assertEquals("海康,IP,127.0.0.1,8000,admin,12345,4", file.readContentFromSDFile("door"));

		// The list is checked after a pause and resume, and then shows the saved device as its
		// only row.
		list.pause().resume();
		ViewGroup rows = (ViewGroup) list.get().findViewById(R.id.cameralayContainer);
		assertEquals(1, rows.getChildCount());
		list.get().findViewById(R.id.cameraAddlay).performClick();
		save((CameraSetActivity) follow(list.get()), "door", "127.0.0.1", "8000", "admin", "12345", "4");
		// A second device under an existing name is refused with the duplicate-name toast.
		assertEquals("设备名称已存在", ShadowToast.getTextOfLatestToast());
		// A long press on a row opens the same settings screen, filled from that device's entry.
		rows.getChildAt(0).performLongClick();
		CameraSetActivity edit = (CameraSetActivity) follow(list.get());
		assertEquals("door", ((EditText) edit.findViewById(R.id.cameraNameET)).getText().toString());
		((Spinner) edit.findViewById(R.id.cameraBrandSP)).setSelection(1);
		// Brand position 1 is the second brand, so the renamed entry is written with 大华 and the
		// new port and channel count.
		save(edit, "gate", "127.0.0.1", "37777", "admin", "12345", "2");
		assertTrue(edit.isFinishing());
		// Renaming moves the entry: the old key reads back null and only the new key holds the
		// device.
		assertNull(file.readContentFromSDFile("door"));
		assertEquals("大华,IP,127.0.0.1,37777,admin,12345,2", file.readContentFromSDFile("gate"));
	}

	private static CameraFrameLayout tile(CameraActivity camera, int n) {
		// camFrams keeps the tiles in order; n counts from 1 like the request codes, so tile 1 is
		// index 0.
		return ((CameraFrameLayout[]) field(camera, "camFrams"))[n - 1];
	}

	/** Picks the given camera row's first channel into tile n and hands the result back as the OS does. */
	private void pickFirstChannel(CameraActivity camera, int n, int camRow) {
		ActivityController<CameraSelectActivity> list = openCameraList(camera, n);
		ViewGroup row = (ViewGroup) ((ViewGroup) list.get().findViewById(R.id.cameralayContainer)).getChildAt(camRow);
		// A row tap opens that camera's channel list in innerlay; picking its first channel
		// finishes the picker with a result.
		row.performClick();
		((ViewGroup) row.findViewById(R.id.innerlay)).getChildAt(0).performClick();
		CameraSelectActivity picked = list.get();
		assertTrue(picked.isFinishing());
		// The pick was asked for by the security group inside the shell group, so the OS hands the
		// shell group the result under the security group's embedded id (ActivityThread's call;
		// Robolectric's receiveResult takes another overload that ActivityGroup does not override).
		ReflectionHelpers.callInstanceMethod(home, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(security, "mEmbeddedID")),
				ClassParameter.from(int.class, n), ClassParameter.from(int.class, shadowOf(picked).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(picked).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "sendResult"));
	}

	@Test
	public void hikvisionCameraPlaysMovesAndSnapsAndRefusedLoginShows() throws Exception {
		FileUtil file = new FileUtil("anna", "cameraDevices.txt");
		// Seeded before the tab opens, so this camera is row 0 of the picker.
		file.writeToSDFile("door", "海康,IP,127.0.0.1,8000,admin,12345,4");
		CameraActivity camera = (CameraActivity) openTab(R.id.videoIV);
		CameraFrameLayout tile = tile(camera, 1);
		pickFirstChannel(camera, 1, 0);
		assertEquals("door", CameraActivity.cameraNames[0]);
		// Gives the login and the start of play time to finish before the SDK handles are read.
		waitFor(1000);
		HK_Camera hk = ((HK_Camera[]) field(camera, "hk_cameras"))[0];
		// A non-negative player id and play port show that login and real play both went through;
		// the tile then hides its progress and add button.
		assertTrue(hk.hk_playerId >= 0);
		assertTrue(hk.hk_playPort >= 0);
		assertEquals(View.GONE, tile.camProgress.getVisibility());
		assertEquals(View.GONE, tile.camAddIB.getVisibility());

		// PTZ mode leaves only the chosen tile on screen, so tile 2 is hidden.
		tap(camera.findViewById(R.id.ptzControlIB));
		assertEquals(View.GONE, tile(camera, 2).getVisibility());
		touch(tile, MotionEvent.ACTION_DOWN, 1, 1);
		// A press near the tile's top-left corner starts a move: the last PTZ call for this player
		// carries command 25 with second value 0 and the up-left arrow shows; lifting sends the
		// same command with 1.
		assertArrayEquals(new int[] { 25, 0 }, HCNetSDK.lastPTZ(hk.hk_playerId));
		assertEquals(View.VISIBLE, tile.arrow_left_upIV.getVisibility());
		touch(tile, MotionEvent.ACTION_UP, 1, 1);
		assertArrayEquals(new int[] { 25, 1 }, HCNetSDK.lastPTZ(hk.hk_playerId));

		// Capture acts on ACTION_DOWN and writes one non-empty picture under SmartHome/Pics on
		// external storage.
		touch(camera.findViewById(R.id.captureIB), MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals("抓图成功", ShadowToast.getTextOfLatestToast());
		File[] pics = new File(Environment.getExternalStorageDirectory(), "SmartHome/Pics").listFiles();
		assertEquals(1, pics.length);
		assertTrue(pics[0].length() > 0);

		// The entry is rewritten so its login is refused; after delete empties the tile, the same
		// pick shows the failure toast numbered for tile 1 and the tile falls back to its add
		// button.
		file.writeToSDFile("door", "海康,IP,camera.invalid,8000,admin,12345,4");
		tap(camera.findViewById(R.id.deleteIB));
		pickFirstChannel(camera, 1, 0);
		waitFor(500);
		assertEquals("摄像机1登陆失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, tile.camAddIB.getVisibility());
		assertEquals(View.GONE, tile.camProgress.getVisibility());
	}

	@Test
	public void tilesPlayDahuaSelectEnlargeRestoreQualityTrashAndCloseAll() throws Exception {
		FileUtil file = new FileUtil("anna", "cameraDevices.txt");
		file.writeToSDFile("door", "海康,IP,127.0.0.1,8000,admin,12345,4");
		// File order gives the picker door as row 0 and yard as row 1, which the row indexes
		// passed below rely on.
		file.writeToSDFile("yard", "大华,IP,127.0.0.1,37777,admin,12345,4");
		CameraActivity camera = (CameraActivity) openTab(R.id.videoIV);
		pickFirstChannel(camera, 1, 0);
		pickFirstChannel(camera, 2, 1);
		waitFor(1000);
		HK_Camera hk = ((HK_Camera[]) field(camera, "hk_cameras"))[0];
		// Each brand keeps its own per-tile array indexed by tile minus one, so tile 2's Dahua
		// camera is dh_cameras[1].
		DH_Camera dh = ((DH_Camera[]) field(camera, "dh_cameras"))[1];
		assertTrue(dh.dh_log_handle.toString().startsWith("127.0.0.1:37777"));
		assertTrue(dh.dh_realPlay != null);
		assertEquals(View.GONE, tile(camera, 2).camProgress.getVisibility());

		CameraFrameLayout t1 = tile(camera, 1), t2 = tile(camera, 2);
		tap(t2);
		// A tap selects a tile; selectCam counts from 1.
		assertEquals(2, (int) (Integer) field(camera, "selectCam"));
		View ptz = camera.findViewById(R.id.ptzControlIB);
		tap(ptz);
		// A press at the right edge, mid-height, moves the selected Dahua camera: the last PTZ
		// call has type 3 and bStop false, and lifting the finger sends the stop.
		touch(t2, MotionEvent.ACTION_DOWN, t2.getWidth() - 1, t2.getHeight() / 2);
		assertEquals(3, AVNetSDK.lastPTZ(dh.dh_log_handle).nType);
		assertFalse(AVNetSDK.lastPTZ(dh.dh_log_handle).bStop);
		touch(t2, MotionEvent.ACTION_UP, t2.getWidth() - 1, t2.getHeight() / 2);
		assertTrue(AVNetSDK.lastPTZ(dh.dh_log_handle).bStop);
		tap(ptz);
		tap(t2);
		// Two taps on tile 2 right after leaving PTZ mode do not enlarge it: tile 1 stays visible.
		tap(t2);
		assertEquals(View.VISIBLE, t1.getVisibility());
		waitFor(800); // lets the 700 ms double-tap windows opened above close
		// A double tap on tile 1 enlarges it and hides tile 2; a second double tap restores the
		// grid.
		tap(t1);
		tap(t1);
		assertEquals(View.GONE, t2.getVisibility());
		tap(t1);
		tap(t1);
		assertEquals(View.VISIBLE, t2.getVisibility());

		tap(camera.findViewById(R.id.qualityIB));
		int played = hk.hk_playerId;
		// Choosing smooth in the quality menu reconnects the Hikvision tile with link mode 1, seen
		// as a new player id with a valid port.
		camera.findViewById(R.id.smoothIB).performClick();
		waitFor(500);
		assertEquals(1, hk.hk_lLinkMode);
		assertTrue(hk.hk_playerId >= 0 && hk.hk_playerId != played && hk.hk_playPort >= 0);

		// A 200-pixel upward drag on tile 1 throws its camera away: its name and login id are
		// cleared and the add button returns, while tile 2 plays on.
		touch(t1, MotionEvent.ACTION_DOWN, 100, 300);
		touch(t1, MotionEvent.ACTION_MOVE, 100, 100);
		touch(t1, MotionEvent.ACTION_UP, 100, 100);
		assertNull(CameraActivity.cameraNames[0]);
		assertEquals(-1, hk.hk_logId);
		assertEquals(View.VISIBLE, t1.camAddIB.getVisibility());
		assertEquals("yard", CameraActivity.cameraNames[1]);
		// Delete closes every tile still playing, here clearing tile 2's name and its Dahua
		// real-play handle.
		tap(camera.findViewById(R.id.deleteIB));
		assertNull(CameraActivity.cameraNames[1]);
		assertNull(dh.dh_realPlay);

		// A refused Dahua login shows the same per-tile failure toast, numbered for tile 2, and
		// the tile returns to its add button.
		file.writeToSDFile("yard", "大华,IP,camera.invalid,37777,admin,12345,4");
		pickFirstChannel(camera, 2, 1);
		waitFor(500);
		assertEquals("摄像机2登陆失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, t2.camAddIB.getVisibility());
		assertEquals(View.GONE, t2.camProgress.getVisibility());
	}
}
