package com.obvibex.New.mp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the app's tests share: starting the app from the manifest's launcher entry, following the
 * activities it starts, and touching views as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The services started so far, stopped after each test. */
	private static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	protected static ServiceController<MainService> mainService;

	/**
	 * Plays the OS's part for bindService: Robolectric hands a bound connection the binder
	 * registered here, so MainService is created first and its binder registered.
	 */
	@Before
	public void registerServices() {
		// ActivityGroup's LocalActivityManager launches through ActivityThread, which on SDK 35
		// asks the package manager for the SDK sandbox's name, a call Robolectric's host lacks.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainService.class)
				.setAction("com.android.ams.MainServiceBinderAction");
		mainService = Robolectric.buildService(MainService.class, intent).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				intent.getComponent(), mainService.get().onBind(intent));
	}

	/** Plays the OS's part for startService: starts each service the app asked for. */
	protected static void startServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			ServiceController<? extends Service> controller = null;
			String name = intent.getComponent().getClassName();
			if (name.equals(MainService.class.getName())) {
				if (services.contains(mainService)) {
					continue; // Robolectric lists each bindService as a start too; the app starts it once
				}
				controller = mainService;
			} else {
				controller = Robolectric.buildService(TimeService.class, intent).create();
			}
			if (!services.contains(controller)) {
				services.add(controller);
			}
			controller.withIntent(intent).startCommand(0, 1);
		}
		idle();
	}

	/** Stops what the app left running, so that the next test starts clean. */
	@After
	public void stopApp() {
		if (HomeActivity.client != null) {
			HomeActivity.client.CloseConn(true);
			HomeActivity.client = null;
		}
		for (ServiceController<? extends Service> controller : services) {
			controller.destroy();
		}
		services.clear();
		AppOpenActivity.UserName = "";
		HomeActivityGroup.searchMode = false;
	}

	/** Starts the activity that the manifest names as the launcher. */
	protected static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts the activity named by the intent, as the OS would. */
	@SuppressWarnings("unchecked")
	protected static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the given one asked for last. */
	protected static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return start(next);
	}

	/** The activity class the given one asked for last, or null. */
	protected static String nextStarted(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName().replaceFirst("^\\.", "");
	}

	/**
	 * Goes from the launcher through the login popup (creating the user) and, on a first start,
	 * the guide, into the main shell.
	 */
	protected static HomeActivityGroup enterShell(String user) throws Exception {
		AppOpenActivity open = (AppOpenActivity) launch();
		waitFor(2300);
		android.widget.FrameLayout popup = field(open, "loginDialogLay");
		type(popup.findViewById(R.id.userloginET), user);
		tap(popup.findViewById(R.id.creatIB));
		Activity next = follow(open);
		if (next instanceof ShowModeActivity) {
			View guide5 = ((java.util.List<View>) field(next, "viewList")).get(4);
			guide5.findViewById(R.id.enjoyBT).performClick();
			next = follow(next);
		}
		return (HomeActivityGroup) next;
	}

	/**
	 * Points the app's gateway client at this machine through its own settings (the inner
	 * network's address, taken while wifi is on).
	 */
	protected static void pointAppAt(int gatewayPort) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("innerIP_setting", "127.0.0.1")
				.putString("innerPort_setting", String.valueOf(gatewayPort)).commit();
	}

	/** A finger down and up on the view. */
	protected static void tap(View v) {
		long t = SystemClock.uptimeMillis();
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

	/** Lets the app's own threads run for ms milliseconds, then runs what they posted. */
	protected static void waitFor(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		idle();
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
