/*
 * Base class for the app's Robolectric tests, playing the operating system's part around the app.
 * It binds and starts services, launches and follows activities, delivers results to hosted pages
 * and sends touches. Before each test registerServices creates MainService and registers its
 * binder; during the test, start and follow record controllers in activities, and startServices
 * records them in services. After each test stopApp destroys those services, interrupts
 * MainService's threads and resets the app's statics, so nothing static carries into the next
 * test. waitFor both sleeps in real time for the app's threads and advances the main looper.
 */
package com.obvibex.New.mp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ComponentCaller;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.obvibex.New.util.MyWifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.GatewayStandIn;

/**
 * What the app's tests share: starting the app from the manifest's launcher entry, following the
 * activities it starts, and touching views as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The real error stream is captured once at class load, so each test wraps the original and
	 * not the previous test's filter.
	 */
	private static final PrintStream ERR = System.err;
	/** The services started so far, stopped after each test. */
	private static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	protected static ServiceController<MainService> mainService;
	/** The activities started as the OS would; one that finished is destroyed once the next is up. */
	private static final Map<Activity, ActivityController<? extends Activity>> activities = new HashMap<Activity, ActivityController<? extends Activity>>();

	/**
	 * Plays the OS's part for bindService: Robolectric hands a bound connection the binder
	 * registered here, so MainService is created first and its binder registered.
	 */
	@Before
	public void registerServices() {
		// The app's gateway client prints a stack trace at each refused connection and retries at
		// once; only the start of each test's error output is kept.
		System.setErr(new PrintStream(new FilterOutputStream(ERR) {
			// Each test's error output is cut after 1 << 20 = 1,048,576 bytes; a write that
			// straddles the limit is cut to the bytes still allowed, and later writes are dropped.
			private int left = 1 << 20;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (left > 0) {
					out.write(b, off, Math.min(len, left));
				}
				left -= len;
			}
		}, true));
		// ActivityGroup's LocalActivityManager launches through ActivityThread, which on SDK 35
		// asks the package manager for the SDK sandbox's name, a call Robolectric's host lacks.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// The intent names MainService explicitly, and its component is what the binder is
		// registered under below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainService.class)
				.setAction("com.android.ams.MainServiceBinderAction");
		// Every address the app takes from its settings is on this machine; a test with a
		// gateway stand-in points the inner address at it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("innerIP_setting", "127.0.0.1").putString("innerPort_setting", "8000")
				.putString("domainName_setting", "127.0.0.1").putString("domainPort_setting", "8003").commit();
		// create runs onCreate only; starting the service is left to startServices once the app
		// asks for it.
		mainService = Robolectric.buildService(MainService.class, intent).create();
		// From here on, any bindService to MainService's component is handed this binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				intent.getComponent(), mainService.get().onBind(intent));
	}

	/** Plays the OS's part for startService: starts each service the app asked for. */
	protected static void startServices() {
		Intent intent;
		// Drains every pending start request in order and starts each with startCommand; the main
		// looper is idled once, after all of them.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			ServiceController<? extends Service> controller = null;
			String name = intent.getComponent().getClassName();
			if (name.equals(MainService.class.getName())) {
				if (services.contains(mainService)) {
					continue; // Robolectric lists each bindService as a start too; the app starts it once
				}
				// mainService was already created in registerServices, so its first start request
				// only records it and starts it.
				controller = mainService;
			} else {
				// Any request not for MainService is treated as TimeService, whatever class it
				// names.
				for (ServiceController<? extends Service> running : services)
					if (running.get() instanceof TimeService)
						controller = running; // a running service is started again, not created anew
				if (controller == null)
					controller = Robolectric.buildService(TimeService.class, intent).create();
			}
			if (!services.contains(controller)) {
				services.add(controller);
			}
			// Every start passes flags 0 and start id 1.
			controller.withIntent(intent).startCommand(0, 1);
		}
		idle();
	}

	/** Stops what the app left running, so that the next test starts clean. */
	@After
	public void stopApp() {
		// client is a static of HomeActivity and would otherwise stay connected into the next
		// test.
		if (HomeActivity.client != null) {
			HomeActivity.client.CloseConn(true);
			HomeActivity.client = null;
		}
		for (ServiceController<? extends Service> controller : services) {
			controller.destroy();
		}
		services.clear();
		// The OS ends the app's process, and with it the threads of a destroyed MainService: its
		// network check would otherwise sleep on into a later test.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads whose own class is nested in MainService match; a plain Thread running
			// a MainService Runnable does not.
			if (t.getClass().getEnclosingClass() == MainService.class) {
				t.interrupt();
			}
		}
		// Only the map is cleared; the activities in it are not destroyed here.
		activities.clear();
		// UserName and searchMode are statics the app sets while running; they go back to their
		// values before login.
		AppOpenActivity.UserName = "";
		HomeActivityGroup.searchMode = false;
		// MyWifiManager keeps the first WifiManager it was given; the next test's host has its own.
		ReflectionHelpers.setStaticField(MyWifiManager.class, "mWifiManager", null);
	}

	/** Starts the activity that the manifest names as the launcher. */
	protected static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives the manifest's launcher intent, and start loads its
		// class by name.
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts the activity named by the intent, as the OS would, and gives its window the focus. */
	@SuppressWarnings("unchecked")
	protected static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup drives the activity from create to resume and makes it visible;
		// windowFocusChanged(true) then reports focus, as the OS does when the window comes up.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
		activities.put(controller.get(), controller);
		return controller.get();
	}

	/** Starts the activity that the given one asked for last; the given one, if finished, is destroyed. */
	protected static Activity follow(Activity from) throws Exception {
		// getNextStartedActivity consumes the recorded intent, so a second follow from the same
		// activity needs another start from it.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		Activity started = start(next);
		// The finished activity is destroyed only after the next one is up; an activity that did
		// not come through start is left alone.
		if (from.isFinishing() && activities.containsKey(from)) {
			activities.remove(from).pause().stop().destroy();
		}
		return started;
	}

	/** The activity class the given one asked for last, or null. */
	protected static String nextStarted(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The short class name begins with a dot when the class is in the app's package, so
		// ".HomeActivity" becomes "HomeActivity"; the intent is consumed here too.
		return next == null ? null : next.getComponent().getShortClassName().replaceFirst("^\\.", "");
	}

	/**
	 * Hands the result of the finished activity to the hosted page that asked for it, as the OS
	 * does: to the page's group, naming the page (Robolectric's own call misses ActivityGroup, and
	 * its getParent() answers null).
	 */
	protected static void returnResult(Activity page, IntentForResult asked, Activity finished) {
		// mParent is the hosting ActivityGroup and mEmbeddedID is the page's id within it; the
		// call pairs the page's request code with the finished activity's result code and intent.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(page, "mParent"), "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(page, "mEmbeddedID")),
				ClassParameter.from(int.class, asked.requestCode),
				ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		idle();
	}

	/**
	 * Goes from the launcher through the login popup (creating the user) and, on a first start,
	 * the guide, into the main shell.
	 */
	protected static HomeActivityGroup enterShell(String user) throws Exception {
		// The 2300 ms wait lets the launcher's timed steps run before loginDialogLay is read from
		// the activity.
		AppOpenActivity open = (AppOpenActivity) launch();
		waitFor(2300);
		android.widget.FrameLayout popup = field(open, "loginDialogLay");
		type(popup.findViewById(R.id.userloginET), user);
		tap(popup.findViewById(R.id.creatIB));
		Activity next = follow(open);
		// ShowModeActivity only appears on a user's first start; its fifth guide page holds the
		// button that leaves it.
		if (next instanceof ShowModeActivity) {
			View guide5 = ((java.util.List<View>) field(next, "viewList")).get(4);
			guide5.findViewById(R.id.enjoyBT).performClick();
			next = follow(next);
		}
		return (HomeActivityGroup) next;
	}

	/** Points the app at the gateway stand-in and enters the shell as anna, once the app has connected. */
	protected static HomeActivityGroup enterShellOn(GatewayStandIn gateway) throws Exception {
		pointAppAt(gateway.port());
		HomeActivityGroup group = enterShell("anna");
		// Waits up to 10 s for the app's client to reach the gateway and fails the test otherwise.
		assertTrue(gateway.awaitClient(10000));
		return group;
	}

	/**
	 * Points the app's gateway client at this machine through its own settings (the inner
	 * network's address, taken while wifi is on).
	 */
	protected static void pointAppAt(int gatewayPort) {
		// commit writes synchronously, so the app's next read of the settings already sees the
		// port.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("innerIP_setting", "127.0.0.1")
				.putString("innerPort_setting", String.valueOf(gatewayPort)).commit();
	}

	/** A finger down and up on the view. */
	protected static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// The touch lands at (1, 1) inside the view, DOWN and then UP 50 ms later, well short of a
		// long press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	protected static void type(View v, String text) {
		((EditText) v).setText(text);
	}

	/** Runs what is posted to the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets ms milliseconds pass, for the app's own threads and for the main looper's clock, and
	 * runs what fell due.
	 */
	protected static void waitFor(long ms) {
		try {
			// The real sleep lets the app's background threads run; idleFor then moves the
			// looper's clock by the same amount, so delayed messages fall due.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the runtime class itself, so an inherited field is
			// not found and the error comes back wrapped in RuntimeException.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
