/*
 * Tests the opening screen's login popup: creating users, logging in, picking and deleting users
 * from the list, and exiting. Users live in SmartHome's users.txt with each name as both key and
 * value, and createUser writes that file directly so tests can start with known accounts.
 * openLogin waits out the opening animation, and view finds widgets inside the popup's layout. A
 * successful create or login shows as ShowModeActivity being started next and
 * AppOpenActivity.UserName being set.
 */
package com.obvibex.New.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obvibex.New.util.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J1-J5: the opening screen and its login popup. */
public class LoginTest extends AppTest {

	/** Launches the app and waits for the login popup after the opening animation. */
	static AppOpenActivity openLogin() throws Exception {
		AppOpenActivity open = (AppOpenActivity) launch();
		// 2300 ms is enough for the popup; launchShowsLoginPopupAfterAnimation shows it is still
		// hidden right after launch.
		waitFor(2300);
		return open;
	}

	static View view(AppOpenActivity open, int id) {
		FrameLayout popup = field(open, "loginDialogLay");
		return popup.findViewById(id);
	}

	static void typeAndTap(AppOpenActivity open, String name, int buttonId) {
		type(view(open, R.id.userloginET), name);
		tap(view(open, buttonId));
	}

	static void createUser(String name) {
		// Name as both key and value, the same as a user created through the popup.
		new FileUtil("SmartHome", "users.txt").writeToSDFile(name, name);
	}

	@Test
	public void launchShowsLoginPopupAfterAnimation() throws Exception {
		AppOpenActivity open = (AppOpenActivity) launch();
		PopupWindow popup = field(open, "loginPW");
		assertFalse(popup.isShowing());
		waitFor(2300);
		assertTrue(popup.isShowing());
	}

	@Test
	public void createUserStoresItAndGoesOn() throws Exception {
		AppOpenActivity open = openLogin();
		typeAndTap(open, "", R.id.creatIB);
		assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
		// An empty name is refused before anything starts, so nextStarted stays null.
		assertNull(nextStarted(open));

		typeAndTap(open, "anna", R.id.creatIB);
		assertEquals("anna", new FileUtil("SmartHome", "users.txt").readContentFromSDFile("anna"));
		assertEquals("ShowModeActivity", nextStarted(open));
		assertEquals("anna", AppOpenActivity.UserName);

		// A second launch reads users.txt again, so the name the first create stored counts as a
		// duplicate.
		AppOpenActivity again = openLogin();
		typeAndTap(again, "anna", R.id.creatIB);
		assertEquals("用户名重复!", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(again));
	}

	@Test
	public void loginRefusesEmptyAndUnknownNames() throws Exception {
		createUser("bob");
		AppOpenActivity open = openLogin();
		typeAndTap(open, "", R.id.userloginIB);
		assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
		typeAndTap(open, "carl", R.id.userloginIB);
		assertEquals("未注册用户!", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(open));

		typeAndTap(open, "bob", R.id.userloginIB);
		assertEquals("ShowModeActivity", nextStarted(open));
		assertEquals("bob", AppOpenActivity.UserName);
		// A successful login also finishes the opening screen.
		assertTrue(open.isFinishing());
	}

	@Test
	public void userListPicksAndDeletesUsers() throws Exception {
		createUser("bob");
		createUser("dora");
		AppOpenActivity open = openLogin();
		ListView users = (ListView) view(open, R.id.usersLV);
		view(open, R.id.userLay).performClick();
		assertEquals(View.VISIBLE, users.getVisibility());
		assertEquals(2, users.getAdapter().getCount());

		// The row is built straight from the adapter, so this part does not rely on the list
		// having laid out its children.
		View dora = users.getAdapter().getView(1, null, users);
		dora.findViewById(R.id.userNameLay).performClick();
		assertEquals("dora", ((android.widget.EditText) view(open, R.id.userloginET)).getText().toString());
		// Picking a row fills the name field and hides the list.
		assertEquals(View.GONE, users.getVisibility());

		view(open, R.id.userLay).performClick();
		View bob = users.getAdapter().getView(0, null, users);
		// Deleting bob leaves dora's entry in place, so only the tapped user's key goes.
		tap(bob.findViewById(R.id.userDelLay));
		assertNull(new FileUtil("SmartHome", "users.txt").readContentFromSDFile("bob"));
		assertEquals("dora", new FileUtil("SmartHome", "users.txt").readContentFromSDFile("dora"));
	}

	/** Rows recycled as the user list scrolls pick and delete the user they show. */
	@Test
	public void scrolledUserListPicksAndDeletesTheShownUser() throws Exception {
		for (int i = 1; i <= 8; i++)
			createUser("user" + i);
		AppOpenActivity open = openLogin();
		ListView users = (ListView) view(open, R.id.usersLV);
		view(open, R.id.userLay).performClick();
		// With eight users and the list scrolled to the end, the first visible row shows user6 and
		// the second user7. Recycled rows must act on the user they now show.
		scrollDown(users);
		users.getChildAt(0).findViewById(R.id.userNameLay).performClick();
		assertEquals("user6", ((android.widget.EditText) view(open, R.id.userloginET)).getText().toString());

		view(open, R.id.userLay).performClick();
		scrollDown(users);
		tap(users.getChildAt(1).findViewById(R.id.userDelLay));
		assertNull(new FileUtil("SmartHome", "users.txt").readContentFromSDFile("user7"));
		assertEquals(7, new FileUtil("SmartHome", "users.txt").readKeysfromSDFile().size());
	}

	private static void scrollDown(ListView list) {
		// Five page-high scrolls, with idle before each so the list lays out its rows between
		// steps.
		for (int i = 0; i < 5; i++) {
			idle();
			list.scrollListBy(list.getHeight());
		}
		idle();
	}

	@Test
	public void exitClosesPopupAndApp() throws Exception {
		AppOpenActivity open = openLogin();
		tap(view(open, R.id.exitIB));
		// Exit closes the popup as well as finishing the activity.
		assertFalse(((PopupWindow) field(open, "loginPW")).isShowing());
		assertTrue(open.isFinishing());
	}
}
