/*
 * Runs the whole app under Robolectric against a local gateway and weather server and prints a
 * text dump of each screen, so that a person can drive it from the command line. start points the
 * app's settings at the gateway and launches the manifest's launcher activity. It then applies
 * each step from the steps property in order, lets the app settle and follows any activity it
 * started. After each step it dumps the screen and the frames the gateway received during that
 * step. current is the activity that key, menu and view steps go to, and settle replaces it as new
 * activities start.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.GatewayStandIn;
import standin.WeatherSiteStandIn;

/**
 * The start command (README: mvn test -Pstart). Starts the gateway and weather-site stand-ins,
 * points the app at them through its own settings, runs the app from the manifest's launcher
 * entry while playing the OS's part, and prints which screen is up and what it shows, then again
 * after each user step given in -Dsteps, with the frames the gateway stand-in got during the step.
 * No test: surefire runs it only when asked by name.
 */
public class AppStart extends AppTest {
	private Activity current;

	@Test
	public void start() throws Exception {
		PrintStream out = System.out;
		// The app's own error output goes to target/start-app.log, so only the dump reaches
		// standard output.
		System.setErr(new PrintStream(new FileOutputStream("target/start-app.log"), true));
		// Port 0 lets the system pick a free port, which is read back through port(); the gateway
		// is given the lines of stubs/servers/gateway.txt.
		GatewayStandIn gateway = new GatewayStandIn(0, Files.readAllLines(Paths.get("stubs/servers/gateway.txt")));
		WeatherSiteStandIn weather = new WeatherSiteStandIn(Paths.get("stubs/servers/weather.txt"));
		weather.start(80);
		out.println("Gateway stand-in on 127.0.0.1:" + gateway.port() + ", weather site on 127.0.0.1:80");
		pointAppAt(gateway.port());
		current = launch();
		// The same 2300 ms that AppTest.enterShell waits before the login popup is used.
		waitFor(2300);
		show(out, "start");
		// Steps are split on semicolons, and each step is a verb, a target and, for type, the rest
		// as text. For example, "type userloginET anna lee; tap creatIB" becomes [type,
		// userloginET, anna lee] and [tap, creatIB]; blank steps are skipped.
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().length() > 0) {
				perform(step.trim().split("\\s+", 3));
				settle();
				show(out, step.trim());
				for (String frame : gateway.received()) {
					out.println("  gateway got " + frame);
				}
				// Clearing after each step means the frames printed belong to that step only.
				gateway.clearReceived();
			}
		}
		gateway.close();
		weather.stop();
	}

	/**
	 * wait takes milliseconds, back sends a key down and up to current, and menu selects an
	 * options item by id name. Every other verb first looks up its view with find, which throws if
	 * none is shown, so an unknown verb only throws after that lookup succeeds.
	 */
	private void perform(String[] step) {
		String verb = step[0];
		if (verb.equals("wait")) {
			waitFor(Long.parseLong(step[1]));
		} else if (verb.equals("back")) {
			current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (verb.equals("menu")) {
			current.onOptionsItemSelected(new RoboMenuItem(id(step[1])));
		} else {
			View view = find(step[1]);
			if (verb.equals("tap")) {
				tap(view);
			} else if (verb.equals("click")) {
				view.performClick();
			} else if (verb.equals("longclick")) {
				view.performLongClick();
			} else if (verb.equals("swipe")) {
				swipeLeft(view);
			} else if (verb.equals("type")) {
				((EditText) view).setText(step.length > 2 ? step[2] : "");
			} else {
				throw new IllegalArgumentException("unknown step " + verb);
			}
		}
	}

	/** A finger drawn from the right edge of the view to its left edge. */
	private static void swipeLeft(View view) {
		long t = android.os.SystemClock.uptimeMillis();
		int y = view.getHeight() / 2;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, view.getWidth() - 1, y, 0));
		// Ten moves each step left by a tenth of the width, 10 ms apart: with width 200, x goes
		// 179, 159, and so on down to -1, and the finger then lifts at 0.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE,
					view.getWidth() - 1 - i * view.getWidth() / 10, y, 0));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, 0, y, 0));
	}

	/** Lets the app run a moment, plays the OS's part, and moves to an activity it started. */
	private void settle() throws Exception {
		waitFor(1000);
		startServices();
		// peekNextStartedActivity leaves the intent in place so that follow can take it; the loop
		// follows a chain of starts, each one from the newly current activity.
		while (org.robolectric.Shadows.shadowOf(current).peekNextStartedActivity() != null) {
			current = follow(current);
			waitFor(500);
			startServices();
		}
	}

	/**
	 * Looks the name up among the app's ids first and then among the platform's; it returns 0 when
	 * neither has it, which makes find match by text instead.
	 */
	private int id(String name) {
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		int id = res.getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
		return id != 0 ? id : res.getIdentifier(name, "id", "android");
	}

	/**
	 * The shown view with this id name, or else with this text, topmost window first, hosted pages'
	 * windows included; NAME:N is the N-th of the shown views so named.
	 */
	private View find(String name) {
		int n = 1;
		// A trailing :N picks the N-th match, so "OK:2" searches for "OK" and takes the second one
		// found.
		if (name.matches(".+:\\d+")) {
			n = Integer.parseInt(name.substring(name.lastIndexOf(':') + 1));
			name = name.substring(0, name.lastIndexOf(':'));
		}
		List<View> roots = windows();
		// Windows are searched from the last one registered, taken as topmost, and the first
		// window with at least n matches wins; matches are not added up across windows.
		for (int i = roots.size() - 1; i >= 0; i--) {
			List<View> found = new ArrayList<View>();
			collect(roots.get(i), id(name), name, found);
			if (found.size() >= n) {
				return found.get(n - 1);
			}
		}
		throw new IllegalArgumentException("no view shown as " + name + (n > 1 ? ":" + n : ""));
	}

	/** Adds the shown views with this id, or for id 0 with this text, in layout order. */
	private static void collect(View view, int id, String text, List<View> found) {
		// A view that is not shown is skipped together with its whole subtree.
		if (!view.isShown()) {
			return;
		}
		// Matches by id when the name resolved to one, otherwise by the exact text of a TextView.
		if (id != 0 ? view.getId() == id : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), id, text, found);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<View> windows() {
		// Reads the private view list of WindowManagerGlobal by reflection, which holds the root
		// view of every window that has been added.
		Object global = org.robolectric.util.ReflectionHelpers.callStaticMethod(
				android.view.WindowManagerGlobal.class, "getInstance");
		return (List<View>) org.robolectric.util.ReflectionHelpers.getField(global, "mViews");
	}

	private void show(PrintStream out, String step) {
		String screen = current.getClass().getSimpleName();
		// A finishing activity is only marked as such; for an ActivityGroup the chain of current
		// hosted pages is appended, as in "Outer > Page > Inner".
		if (current.isFinishing()) {
			screen += " (finished)";
		} else if (current instanceof ActivityGroup) {
			Activity page = ((ActivityGroup) current).getLocalActivityManager().getCurrentActivity();
			while (page != null) {
				screen += " > " + page.getClass().getSimpleName();
				page = page instanceof ActivityGroup ? ((ActivityGroup) page).getLocalActivityManager().getCurrentActivity() : null;
			}
		}
		out.println("== after " + step + ": " + screen);
		for (View root : windows()) {
			// Windows still registered for an activity that is finishing are left out of the dump.
			if (root.isShown() && !finished(root)) {
				out.println("  window " + root.getClass().getSimpleName());
				print(out, root, "    ");
			}
		}
	}

	/** Whether the activity whose window this is has finished. */
	private static boolean finished(View root) {
		android.content.Context context = root.getContext();
		// Unwraps ContextWrapper layers until an activity or an unwrappable context is reached; a
		// window with no activity behind it counts as not finished.
		while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity && ((Activity) context).isFinishing();
	}

	private static void print(PrintStream out, View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids above 0 are looked up, so views without an id get no name.
		String name = view.getId() > 0 ? resName(view.getId()) : null;
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		android.graphics.drawable.Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
		// getCreatedFromResId gives the resource the drawable was loaded from; resName returns
		// null for an id the resources lack, and the bracket is then left out.
		String imageName = image != null ? resName(org.robolectric.Shadows.shadowOf(image).getCreatedFromResId()) : null;
		// A view is printed only when it has an id name or non-empty text, but its children are
		// visited either way, each level indented two more spaces.
		if (name != null || (text != null && text.length() > 0)) {
			out.println(indent + view.getClass().getSimpleName() + (name != null ? " " + name : "")
					+ (text != null && text.length() > 0 ? " \"" + text + "\"" : "")
					+ (imageName != null ? " [" + imageName + "]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(out, ((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static String resName(int id) {
		try {
			return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
		} catch (android.content.res.Resources.NotFoundException e) {
			return null;
		}
	}
}
