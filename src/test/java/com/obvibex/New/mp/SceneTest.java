/*
 * Covers the scene tiles on the home page and in a room, and the scene editor they open. Scenes
 * are kept in anna's locSceneConfig.txt, keyed by location. Each scene is a name, a comma, a tag
 * and, after a colon, its devices, with scenes joined by semicolons. shell stores one location's
 * entry before entering the shell against a gateway. Tapping a tile runs it and sends one frame
 * per device, while the tile after the stored scenes opens the editor; a long press opens a popup
 * to edit or delete. The editor is started for a result, so editor records the request and save
 * hands the result back.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvibex.New.entity.Rotate3DAnimation;
import com.obvibex.New.util.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

/** J19, J23, J24: scenes of the home page and of a room, and the scene editor. */
public class SceneTest extends AppTest {
	private GatewayStandIn gw;
	/** What the page asked for when it opened the editor last. */
	private IntentForResult asked;

	@After
	public void closeGateway() throws Exception {
		if (gw != null)
			gw.close();
	}

	private static FileUtil scenes() {
		return new FileUtil("anna", "locSceneConfig.txt");
	}

	/** The shell, connected to a gateway holding the given location, with loc's scenes stored first. */
	private HomeActivityGroup shell(String loc, String config, String... gateway) throws Exception {
		gw = new GatewayStandIn(0, gateway);
		scenes().writeToSDFile(loc, config);
		return enterShellOn(gw);
	}

	private static Activity page(HomeActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static GridView grid(Activity page) {
		return page.findViewById(R.id.scene_grid);
	}

	private static String tile(Activity page, int pos) {
		return text(grid(page).getChildAt(pos).findViewById(R.id.grid_view_text));
	}

	/** Taps the tile at pos and checks that it flips. */
	private static void run(Activity page, int pos) {
		click(page, pos);
		assertTrue(grid(page).getChildAt(pos).getAnimation() instanceof Rotate3DAnimation);
	}

	private static void click(Activity page, int pos) {
		// Goes through the grid's item click, with the tile's view, position and id all equal to
		// pos.
		grid(page).performItemClick(grid(page).getChildAt(pos), pos, pos);
		idle();
	}

	/** Long-presses the tile at pos and taps the popup's row id. */
	private static void popup(Activity page, int pos, String name, int id) {
		GridView grid = grid(page);
		// Calls the long-click listener directly, then checks the popup is titled with the scene's
		// name before tapping the row.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(pos), pos, pos);
		PopupWindow popup = field(page, "scenePopWindow");
		assertTrue(popup.isShowing());
		assertEquals(name, text(popup.getContentView().findViewById(R.id.definesceneTV)));
		tap(popup.getContentView().findViewById(id));
	}

	private SceneSetActivity editor(Activity page) throws Exception {
		// Kept in asked for save to use, so save must follow editor for the same page.
		asked = shadowOf(page).getNextStartedActivityForResult();
		return (SceneSetActivity) start(asked.intent);
	}

	/** Names the scene, saves it and hands the result back to the page. */
	private void save(Activity page, SceneSetActivity set, String name) {
		type(set.findViewById(R.id.sceneNameET), name);
		tap(set.findViewById(R.id.sceneEnsureIV));
		assertTrue(set.isFinishing());
		// The page updates its tiles only once returnResult passes the editor's result back.
		returnResult(page, asked, set);
	}

	/** Ticks the device list's rows and confirms. */
	private static void addDevices(SceneSetActivity set, int... rows) {
		tap(set.findViewById(R.id.sceneAddDevIV));
		Dialog dialog = field(set, "devsDialog");
		ListView choices = dialog.findViewById(R.id.devicesLV);
		// Rows are the list's visible children, so only rows on screen can be ticked.
		for (int row : rows)
			tap(choices.getChildAt(row).findViewById(R.id.dialog_deviceStateCB));
		tap(dialog.findViewById(R.id.dialog_device_ensureTV));
		assertFalse(dialog.isShowing());
	}

	private static View device(SceneSetActivity set, int i, int id) {
		return ((LinearLayout) set.findViewById(R.id.scenedevsContainlay)).getChildAt(i).findViewById(id);
	}

	@Test
	public void homeSceneRunsAndIsAddedEditedDeleted() throws Exception {
		// 回家 holds three devices in rooms 30 and 36, and running it must send one frame to the
		// right room for each.
		Activity home = page(shell("主页", "回家,s4:1客厅光管,0客厅灯,1主卧光管;离家,s8", "30: 04 01", "36: 04"));
		assertEquals("回家", tile(home, 0));
		run(home, 0);
		assertNotNull(gw.awaitFrame(GatewayStandIn.withChecksum("B41E00300401010007"), 3000));
		assertNotNull(gw.awaitFrame(GatewayStandIn.withChecksum("B41E00300101020007"), 3000));
		assertNotNull(gw.awaitFrame(GatewayStandIn.withChecksum("B41E00360401010007"), 3000));

		// Position 2, just after the two stored scenes, is the add tile. The scene saved from it
		// is stored with tag s1.
		click(home, 2);
		save(home, editor(home), "看书");
		assertEquals("看书", tile(home, 2));
		popup(home, 1, "离家", R.id.editlay);
		SceneSetActivity set = editor(home);
		assertEquals("离家", text(set.findViewById(R.id.sceneNameET)));
		save(home, set, "出门");
		assertEquals("出门", tile(home, 1));
		// After 回家 is deleted, the file holds the renamed 离家 and the new scene. The grid counts
		// three entries, two scenes plus the add tile.
		popup(home, 0, "回家", R.id.deletelay);
		assertEquals("出门,s8;看书,s1", scenes().readContentFromSDFile("主页"));
		assertEquals(3, grid(home).getAdapter().getCount());
	}

	@Test
	public void roomScenesAreKeyedByTheRoomsShownName() throws Exception {
		HomeActivityGroup group = shell("洗浴室", "泡澡,s3:1洗浴室光管", "49: 04");
		LinearLayout bar = field(group, "loccontainlay");
		// The room is opened by its shown name, the same name its scenes are stored under.
		for (int i = 0; i < bar.getChildCount(); i++)
			if (text(bar.getChildAt(i).findViewById(1)).equals("洗浴室"))
				tap(bar.getChildAt(i).findViewById(1));
		RegionControlActivity room = (RegionControlActivity) page(group);
		waitFor(300);
		assertEquals("泡澡", tile(room, 0));
		run(room, 0);
		assertNotNull(gw.awaitFrame(GatewayStandIn.withChecksum("B41E00490401010007"), 3000));

		popup(room, 0, "泡澡", R.id.deletelay);
		// Deleting a room's only scene removes its key from the file and leaves just the add tile.
		assertNull(scenes().readContentFromSDFile("洗浴室"));
		assertEquals(1, grid(room).getAdapter().getCount());
		click(room, 0);
		SceneSetActivity set = editor(room);
		// The editor's title is the location's name followed by 情景设置.
		assertEquals("洗浴室情景设置", text(set.findViewById(R.id.setedLocNameTV)));
		save(room, set, "洗漱");
		assertEquals("洗漱,s1", scenes().readContentFromSDFile("洗浴室"));
		assertEquals("洗漱", tile(room, 0));
		popup(room, 0, "洗漱", R.id.editlay);
		assertEquals("洗漱", text(editor(room).findViewById(R.id.sceneNameET)));
	}

	@Test
	public void editorChecksNameKeepsDevicesAndDropsUnsavedScene() throws Exception {
		Activity home = page(enterShell("anna"));
		String stored = "情景一,s4;情景二,s8;情景三,s2";
		// The home page starts with three stored scenes, so position 3 is the add tile.
		click(home, 3);
		SceneSetActivity set = editor(home);
		assertEquals("主页情景设置", text(set.findViewById(R.id.setedLocNameTV)));
		// Adding devices at once writes a scene named 无 with tag s1 to the file, before any save.
		addDevices(set, 0, 4); // 客厅光管, 客厅灯
		assertEquals(stored + ";无,s1:1客厅光管,1客厅灯", scenes().readContentFromSDFile("主页"));
		// Tapping the state icon turns the first device's leading 1 into 0, and deleting the
		// second drops it; both changes go straight to the file.
		tap(device(set, 0, R.id.devStateIV));
		tap(device(set, 1, R.id.devDelIV));
		assertEquals(stored + ";无,s1:0客厅光管", scenes().readContentFromSDFile("主页"));
		assertEquals(1, ((LinearLayout) set.findViewById(R.id.scenedevsContainlay)).getChildCount());

		// Each bad name is matched by index to its tip: empty, the placeholder name 无, and an
		// existing scene's name.
		String[] names = { "", "无", "情景二" }, tips = { "请输入情景名称", "情景名称不能为无", "情景名称重复" };
		for (int i = 0; i < names.length; i++) {
			type(set.findViewById(R.id.sceneNameET), names[i]);
			tap(set.findViewById(R.id.sceneEnsureIV));
			assertTrue(ShadowToast.showedToast(tips[i]));
		}
		assertFalse(set.isFinishing());
		((Spinner) set.findViewById(R.id.scenepicSP)).setSelection(4);
		// Spinner index 4, selected just before, is stored as tag s5.
		save(home, set, "回家");
		stored += ";回家,s5:0客厅光管";
		assertEquals(stored, scenes().readContentFromSDFile("主页"));

		// After four scenes, position 4 is the add tile.
		click(home, 4);
		set = editor(home);
		addDevices(set, 1);
		// Cancel drops the unsaved scene, including the entry that adding devices wrote, so the
		// stored string is unchanged.
		tap(set.findViewById(R.id.sceneCancelIV));
		assertTrue(set.isFinishing());
		assertEquals(stored, scenes().readContentFromSDFile("主页"));
		click(home, 4);
		set = editor(home);
		addDevices(set, 1);
		// Back, sent as a down and up pair, must drop the unsaved scene the same way.
		set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(set.isFinishing());
		assertEquals(stored, scenes().readContentFromSDFile("主页"));
	}

	@Test
	public void removingDeviceFromMiddleSceneKeepsTheNextScene() throws Exception {
		// The middle scene holds two devices. Removing the first must rewrite only that scene and
		// keep 情景三 after it.
		scenes().writeToSDFile("主页", "情景一,s4;情景二,s8:1客厅光管,1客厅灯;情景三,s2");
		Activity home = page(enterShell("anna"));
		popup(home, 1, "情景二", R.id.editlay);
		SceneSetActivity set = editor(home);
		tap(device(set, 0, R.id.devDelIV));
		assertEquals("情景一,s4;情景二,s8:1客厅灯;情景三,s2", scenes().readContentFromSDFile("主页"));
		// The remaining row now shows the scene's other device.
		assertEquals("客厅灯", text(device(set, 0, R.id.devTV)));
	}

	@Test
	public void editSavedUnderALaterScenesNameIsRefused() throws Exception {
		Activity home = page(enterShell("anna"));
		popup(home, 0, "情景一", R.id.editlay);
		SceneSetActivity set = editor(home);
		// A name that appears later in the list must also be refused as a duplicate, and the file
		// stays as it was.
		type(set.findViewById(R.id.sceneNameET), "情景三");
		tap(set.findViewById(R.id.sceneEnsureIV));
		assertTrue(ShadowToast.showedToast("情景名称重复"));
		assertFalse(set.isFinishing());
		assertEquals("情景一,s4;情景二,s8;情景三,s2", scenes().readContentFromSDFile("主页"));
	}
}
