/*
 * Checks the first-use guide and the shell that hosts every page, each test running against a
 * local gateway started before it and closed after it, with the app pointed at the gateway's port.
 * Tests enter through the login screen or through enterShell, then act on the shell's room bar,
 * page menu, options menu and back key. They read back the per-user files FileUtil writes, the
 * services started and stopped on the application, the hosted page inside the shell's Container,
 * and the notification left on exit.
 */
package com.obvibex.New.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvibex.New.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J6-J8, J10, J15-J17, J41: the first-use guide and the main shell. */
public class ShellTest extends AppTest {
	private standin.GatewayStandIn gateway;

	@Before
	public void startGateway() throws Exception {
		// The port is read back from the running gateway and given to the app, so no test depends
		// on a fixed port.
		gateway = new standin.GatewayStandIn(0, "30: 04 16");
		pointAppAt(gateway.port());
	}

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	/** The page the shell hosts. */
	static Activity page(HomeActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Whether the drawable was loaded from the resource. */
	static boolean from(int res, Drawable d) {
		// Drawables loaded from the same resource share one ConstantState, so comparing states
		// matches a view's drawable to a resource id; a drawable that was mutated or built in code
		// would not match.
		return RuntimeEnvironment.getApplication().getResources().getDrawable(res).getConstantState() == d.getConstantState();
	}

	/** A finger drawn from right to left across the view. */
	static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		float w = v.getWidth();
		// Down at 90% of the width, eight moves 10 ms apart stepping 10% left each (the eighth at
		// 10%), then up at 10% after 90 ms: a fast drag over 80% of the width, enough for the
		// ViewPager to turn one page.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 10, 0));
		for (int i = 1; i <= 8; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, 10, 0));
		idle();
	}

	@Test
	public void guideTurnsFivePagesOnceThenIsSkipped() throws Exception {
		AppOpenActivity open = LoginTest.openLogin();
		// Creating a new user opens the guide at page 0; each of the four swipes must turn to the
		// next page and set the dot image for that page.
		LoginTest.typeAndTap(open, "anna", R.id.creatIB);
		ShowModeActivity guide = (ShowModeActivity) follow(open);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		View point = guide.findViewById(R.id.guide_pointIV);
		int[] points = { R.drawable.guide_point1, R.drawable.guide_point2, R.drawable.guide_point3,
				R.drawable.guide_point4, R.drawable.guide_point5 };
		for (int i = 1; i < 5; i++) {
			swipeLeft(pager);
			assertEquals(i, pager.getCurrentItem());
			assertTrue(from(points[i], point.getBackground()));
		}
		// Only the fifth page carries the enjoy button, which starts the shell.
		tap(((List<View>) field(guide, "viewList")).get(4).findViewById(R.id.enjoyBT));
		assertEquals("HomeActivityGroup", nextStarted(guide));

		// Logging in again as the same user skips the guide: it builds no pages, finishes at once
		// and still starts the shell.
		open = LoginTest.openLogin();
		LoginTest.typeAndTap(open, "anna", R.id.userloginIB);
		guide = (ShowModeActivity) follow(open);
		assertNull(field(guide, "viewList"));
		assertTrue(guide.isFinishing());
		assertEquals("HomeActivityGroup", nextStarted(guide));
	}

	@Test
	public void shellStartsWithDefaultFilesRoomBarHomePageTitleAndServices() throws Exception {
		HomeActivityGroup group = enterShell("anna");
		// Entering the shell writes the default per-user files; a room keeps a fixed key such as
		// 浴室 whose value starts with its shown name, 洗浴室 here, followed by icon keys, a4 matching
		// the bar's R.drawable.a4.
		assertEquals("洗浴室,a4,b4", new FileUtil("anna", "locationNames.txt").readContentFromSDFile("浴室"));
		assertEquals("情景一,s4;情景二,s8;情景三,s2", new FileUtil("anna", "locSceneConfig.txt").readContentFromSDFile("主页"));
		assertEquals("光管,窗帘,电视机,灯带,灯,空调,投影仪,LED灯,背景音乐",
				new FileUtil("anna", "devsConfig.txt").readContentFromSDFile("走廊"));

		ViewGroup bar = (ViewGroup) group.findViewById(R.id.loccontainlay);
		String[] rooms = { "客厅", "主卧", "书房", "洗浴室", "厨房", "走廊" };
		int[] icons = { R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5, R.drawable.a34 };
		assertEquals(6, bar.getChildCount());
		for (int i = 0; i < 6; i++) {
			// Each bar child's label is looked up by id 1, and its room icon is the top compound
			// drawable, index 1.
			TextView room = (TextView) bar.getChildAt(i).findViewById(1);
			assertEquals(rooms[i], room.getText().toString());
			assertTrue(from(icons[i], room.getCompoundDrawables()[1]));
		}

		Activity home = page(group);
		assertEquals(HomeActivity.class, home.getClass());
		// The shell shows a page by placing the page's decor view as the first child of Container.
		assertSame(home.getWindow().getDecorView(), ((ViewGroup) group.findViewById(R.id.Container)).getChildAt(0));
		// the three default scenes and the add tile
		assertEquals(4, ((GridView) home.findViewById(R.id.scene_grid)).getAdapter().getCount());
		assertTrue(group.findViewById(R.id.homeFuncIV).isShown());
		// Waits up to ten seconds for the app to connect to the gateway.
		assertTrue(gateway.awaitClient(10000));

		List<String> started = new ArrayList<String>();
		Intent intent;
		// Drains every recorded service start, so the check holds whatever order the two services
		// were started in.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			started.add(intent.getComponent().getShortClassName());
		}
		assertTrue(started.toString(), started.contains(".TimeService") && started.contains(".MainService"));
	}

	@Test
	public void pageMenuOpensEachPage() throws Exception {
		HomeActivityGroup group = enterShell("anna");
		PopupWindow menu = field(group, "pageSelectPop");
		LinearLayout items = field(group, "pageSelectlay");
		int[] ids = { R.id.savaGuardIV, R.id.timerIV, R.id.energyEfficiencyIV, R.id.shareIV, R.id.homeIV };
		Class<?>[] pages = { SecurityActivityGroup.class, TimerActivity.class, EnergyEfficiencyActivity.class,
				ShareActivity.class, HomeActivity.class };
		ViewGroup container = (ViewGroup) group.findViewById(R.id.Container);
		for (int i = 0; i < ids.length; i++) {
			// Choosing an item closes the menu, so each round opens it again from homeFuncIV
			// first.
			tap(group.findViewById(R.id.homeFuncIV));
			assertTrue(menu.isShowing());
			tap(items.findViewById(ids[i]));
			assertFalse(menu.isShowing());
			assertEquals(pages[i], page(group).getClass());
			// J41 among them: the page is what the shell shows
			assertSame(page(group).getWindow().getDecorView(), container.getChildAt(0));
			assertTrue(container.getChildAt(0).isShown());
		}
	}

	@Test
	public void longPressRenamesRoomAndChangesItsIcon() throws Exception {
		// a room scene, kept under the room's shown name as the room page keeps it
		new FileUtil("anna", "locSceneConfig.txt").writeToSDFile("洗浴室", "晨浴,s1");
		HomeActivityGroup group = enterShell("anna");
		ViewGroup bar = (ViewGroup) group.findViewById(R.id.loccontainlay);
		PopupWindow popup = field(group, "redifineLocPop");
		View lay = field(group, "redifineLoclay");
		// Child 3 is 洗浴室; its long press opens the rename popup with that name and icon position
		// 3, the position of a4 among a1 to a5.
		assertTrue(bar.getChildAt(3).findViewById(1).performLongClick());
		assertTrue(popup.isShowing());
		assertEquals("洗浴室", ((TextView) lay.findViewById(R.id.definelocTV)).getText().toString());
		assertEquals(3, ((Spinner) lay.findViewById(R.id.locPicSP)).getSelectedItemPosition());

		// Confirming with the name empty toasts a prompt and keeps the popup open.
		lay.findViewById(R.id.redifine_ensureTV).performClick();
		assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());

		type(lay.findViewById(R.id.renamelocationET), "淋浴间");
		((Spinner) lay.findViewById(R.id.locPicSP)).setSelection(6);
		lay.findViewById(R.id.redifine_ensureTV).performClick();
		assertFalse(popup.isShowing());
		// The room keeps its key 浴室 while the shown name and icon keys change; its scenes move
		// from the old shown name's key to the new one, and the old key is removed.
		assertEquals("淋浴间,a7,b7", new FileUtil("anna", "locationNames.txt").readContentFromSDFile("浴室"));
		FileUtil scenes = new FileUtil("anna", "locSceneConfig.txt");
		assertEquals("晨浴,s1", scenes.readContentFromSDFile("淋浴间"));
		assertNull(scenes.readContentFromSDFile("洗浴室"));
		TextView room = (TextView) bar.getChildAt(3).findViewById(1);
		assertEquals("淋浴间", room.getText().toString());
		assertTrue(from(R.drawable.a7, room.getCompoundDrawables()[1]));
	}

	@Test
	public void helpShowsTheGuideAgain() throws Exception {
		HomeActivityGroup group = enterShell("anna");
		RoboMenu menu = new RoboMenu(group);
		// The options menu is inflated into a RoboMenu to count its seven items without showing
		// it.
		group.onCreateOptionsMenu(menu);
		assertEquals(7, menu.size());
		group.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
		assertTrue(group.isFinishing());
		// Help finishes the shell and restarts the guide, which now builds all five pages although
		// this user has already been through it.
		ShowModeActivity guide = (ShowModeActivity) follow(group);
		assertFalse(guide.isFinishing());
		assertEquals(5, ((ViewPager) guide.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void changeUserOpensLoginPopupWithoutAnimation() throws Exception {
		HomeActivityGroup group = enterShell("anna");
		group.onOptionsItemSelected(new RoboMenuItem(R.id.menu_user_change));
		assertTrue(group.isFinishing());
		AppOpenActivity open = (AppOpenActivity) follow(group);
		// Change user finishes the shell and opens the login screen with its opening animation
		// stopped and its login popup already showing.
		assertFalse(((AnimationDrawable) open.findViewById(R.id.open_animIV).getBackground()).isRunning());
		assertTrue(((PopupWindow) field(open, "loginPW")).isShowing());
	}

	@Test
	public void quitStopsMainServiceAndFinishesAll() throws Exception {
		HomeActivityGroup group = enterShell("anna");
		startServices();
		group.onOptionsItemSelected(new RoboMenuItem(R.id.menu_quit));
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		// Quit records MainService as the first stopped service and finishes the shell.
		assertEquals(MainService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(group.isFinishing());
	}

	@Test
	public void backAsksThenNotifiesAndFinishesAll() throws Exception {
		HomeActivityGroup group = enterShell("anna");
		NotificationManager nm = (NotificationManager) group.getSystemService(Context.NOTIFICATION_SERVICE);
		// Back is taken on ACTION_DOWN and answered with a confirmation dialog; its negative
		// button keeps the shell running and posts no notification.
		assertTrue(group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(group.isFinishing());
		assertEquals(0, shadowOf(nm).size());

		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button posts a notification under the id R.drawable.logo, with ticker 智能家居
		// and FLAG_NO_CLEAR, then finishes the shell.
		Notification n = shadowOf(nm).getNotification(R.drawable.logo);
		assertEquals("智能家居", n.tickerText);
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
		assertTrue(group.isFinishing());
	}
}
