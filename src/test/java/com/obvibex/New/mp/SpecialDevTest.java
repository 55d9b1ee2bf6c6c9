/*
 * Opens the special panel of each living-room device and checks the frames every control sends to
 * a local gateway. panel() starts the gateway with five devices for room 30, enters the shell on
 * it, writes the matching device names into devsConfig.txt, opens the living room and double-taps
 * one device icon, then clears what the gateway has received. assertSent builds the full frames
 * expected since the last check and compares them in order, and settle waits for a gateway reply
 * to reach the screen. gw and group are set by panel(), so every test calls it first.
 */
package com.obvibex.New.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvibex.New.util.FileUtil;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.GatewayStandIn;

/** J25-J29: the special device panels, opened by a double tap in the living room (30). */
public class SpecialDevTest extends AppTest {
	/**
	 * Null until panel() runs, in which case closeGateway has nothing to close.
	 */
	private GatewayStandIn gw;
	private HomeActivityGroup group;

	@After
	public void closeGateway() throws Exception {
		if (gw != null)
			gw.close();
	}

	/**
	 * The panel of the living room's device at pos, opened by a double tap on its icon, with the
	 * room holding 空调 (20), 调光灯 (02), 背景音乐 (60), LED灯 (65) and 电视机 (30).
	 */
	private SpecialDevActivity panel(int pos) throws Exception {
		gw = new GatewayStandIn(0, "30: 20 02 60 65 30");
		group = enterShellOn(gw);
		// Written after entering the shell, so the living room page opened below lists these five
		// devices at grid positions 0 to 4, the pos each test passes.
		new FileUtil("anna", "devsConfig.txt").writeToUpdateKeyname("客厅", "客厅", "空调,调光灯,背景音乐,LED灯,电视机");
		LinearLayout bar = field(group, "loccontainlay");
		for (int i = 0; i < bar.getChildCount(); i++)
			if (((TextView) bar.getChildAt(i).findViewById(1)).getText().toString().equals("客厅"))
				tap(bar.getChildAt(i).findViewById(1));
		// Gives the room page time to build its grid before the icon is read.
		waitFor(900);
		GridView grid = group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.devs_grid);
		View icon = grid.getChildAt(pos).findViewById(R.id.devPicIV);
		tap(icon);
		tap(icon);
		// Drops frames caused by entering the shell and the room, so assertSent sees only what the
		// panel sends.
		gw.clearReceived();
		return (SpecialDevActivity) group.getLocalActivityManager().getCurrentActivity();
	}

	/** Asserts that the gateway got just these frames since the last call: "B41E0030" + body + checksum. */
	private void assertSent(String... bodies) throws Exception {
		List<String> frames = new ArrayList<String>();
		for (String body : bodies)
			frames.add(GatewayStandIn.withChecksum("B41E0030" + body));
		// Waits up to three seconds for the last expected frame, then 100 ms more so that any
		// extra frame also fails the equality; with no bodies it only waits, which checks that
		// nothing was sent.
		if (bodies.length > 0)
			gw.awaitFrame(frames.get(bodies.length - 1), 3000);
		Thread.sleep(100);
		assertEquals(frames, gw.received());
		gw.clearReceived();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A finger put down on (or lifted from) the SeekBar at fraction of its track. */
	private static void slide(View bar, int action, float fraction) {
		// x is the fraction along the track between the paddings: a width of 200 with padding 10
		// on each side puts 0.7 at 10 + 0.7 × 180 = 136.
		touch(bar, action, bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), 1);
		idle();
	}

	/** Lets a gateway frame reach the screen: the client thread, the app's handler, its worker, a broadcast. */
	private static void settle() {
		// Three 300 ms waits, 900 ms in all, each giving the next stage a chance to run.
		for (int i = 0; i < 3; i++)
			waitFor(300);
	}

	private static int image(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static void taps(SpecialDevActivity panel, int id, int times) {
		for (int i = 0; i < times; i++)
			tap(panel.findViewById(id));
	}

	@Test
	public void airConditionerSwitchTemperatureModeAndFanThenBackToRoom() throws Exception {
		SpecialDevActivity panel = panel(0);
		tap(panel.findViewById(R.id.switchBtIV));
		assertEquals(R.drawable.dev_state_open, image(panel.findViewById(R.id.switchBtIV)));
		tap(panel.findViewById(R.id.switchBtIV));
		// On then off: the two frames differ only in the byte after 2001, 01 then 02.
		assertSent("2001010007", "2001020007");
		// 20℃ up to 21, then down, never under 16
		taps(panel, R.id.temupIV, 1);
		// The last two frames are equal because the sixth down press finds 16℃ already reached and
		// resends it rather than sending nothing.
		taps(panel, R.id.temdownIV, 6);
		assertSent("2001140007", "2001130007", "2001120007", "2001110007", "2001100007", "20010F0007", "20010F0007");
		assertEquals("16℃", ((TextView) panel.findViewById(R.id.settemTV)).getText().toString());
		taps(panel, R.id.temupIV, 17);
		String[] up = new String[17];
		for (int i = 0; i < 17; i++)
			up[i] = String.format("2001%02X0007", Math.min(i + 16, 31));
		assertSent(up);
		assertEquals("32℃", ((TextView) panel.findViewById(R.id.settemTV)).getText().toString());
		// modes from cool: dehumidify, fan, heat, auto, cool; fan speeds from high: middle, low, high
		taps(panel, R.id.dkmodeIV, 1);
		// Only the chosen mode's status icon shows airmodesign; the others have no drawable.
		assertEquals(R.drawable.airmodesign, image(panel.findViewById(R.id.delwetstatusIV)));
		assertEquals(null, ((ImageView) panel.findViewById(R.id.makecoolstatusIV)).getDrawable());
		taps(panel, R.id.dkmodeIV, 4);
		taps(panel, R.id.dkwindIV, 3);
		assertSent("2001040007", "2001050007", "2001060007", "2001080007", "2001030007", "20010A0007", "20010B0007",
				"2001090007");
		assertEquals(R.drawable.airwindsign, image(panel.findViewById(R.id.highwindstatusIV)));
		// back: the room's state query and the room page
		tap(panel.findViewById(R.id.backIV));
		assertSent("0001700007");
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof RegionControlActivity);
	}

	@Test
	public void dimmerSendsLevelWhenDragEnds() throws Exception {
		SpecialDevActivity panel = panel(1);
		View bar = panel.findViewById(R.id.lightProgressSB);
		// Pressing at 70% sends nothing; the level goes out once, on release.
		slide(bar, MotionEvent.ACTION_DOWN, 0.7f);
		assertSent();
		slide(bar, MotionEvent.ACTION_UP, 0.7f);
		assertSent("0201094607");
	}

	@Test
	public void backgroundMusicKeys() throws Exception {
		SpecialDevActivity panel = panel(2);
		// Eight taps give eight frames in tap order; the play key turns to its pause image and its
		// second tap sends a different frame.
		taps(panel, R.id.levoice_upIV, 1);
		taps(panel, R.id.levoice_downIV, 2);
		taps(panel, R.id.levoice_playIV, 1);
		assertEquals(R.drawable.levoice_pause1, image(panel.findViewById(R.id.levoice_playIV)));
		taps(panel, R.id.levoice_playIV, 1);
		taps(panel, R.id.levoice_playnextIV, 1);
		taps(panel, R.id.levoice_playforwardIV, 1);
		taps(panel, R.id.levoice_stopIV, 1);
		assertSent("6001081107", "6001091007", "6001090F07", "60011D0007", "60011E0007", "60010B0007", "60010A0007",
				"60011C0007");
	}

	@Test
	public void ledColourDialSaturationAndBrightnessResendEvery200ms() throws Exception {
		SpecialDevActivity panel = panel(3);
		View dial = panel.findViewById(R.id.ledRotatView);
		float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f;
		// the pointer at 0° is hue 90: green-yellow; turning it a quarter clockwise gives cyan
		touch(dial, MotionEvent.ACTION_DOWN, cx + 50, cy);
		idle();
		// The press sends the dial's colour at once.
		assertSent("65017FFF00");
		waitFor(200);
		touch(dial, MotionEvent.ACTION_MOVE, cx, cy + 50);
		waitFor(200);
		touch(dial, MotionEvent.ACTION_UP, cx, cy + 50);
		waitFor(600);
		// While the finger rests, the 200 ms resend repeats the first colour, then the moved
		// colour follows; release adds no frame within the 600 ms wait, and the swatch shows cyan.
		assertSent("65017FFF00", "650100FFFF");
		assertEquals(Color.rgb(0, 255, 255), ((ColorDrawable) panel.findViewById(R.id.rgbResultIV).getBackground()).getColor());
		// Touching the dial also turned the panel's switch on.
		assertEquals(R.drawable.dev_state_open, image(panel.findViewById(R.id.switchBtIV)));
		slide(panel.findViewById(R.id.SaturationSB), MotionEvent.ACTION_DOWN, 0.5f);
		slide(panel.findViewById(R.id.SaturationSB), MotionEvent.ACTION_UP, 0.5f);
		waitFor(600);
		slide(panel.findViewById(R.id.BrightSB), MotionEvent.ACTION_DOWN, 0.5f);
		waitFor(200);
		slide(panel.findViewById(R.id.BrightSB), MotionEvent.ACTION_UP, 0.5f);
		waitFor(600);
		// A slide pressed and lifted at once sends one frame, while a slide held for 200 ms sends
		// the same value twice.
		assertSent("65017FFFFF", "65013F7F7F", "65013F7F7F");
	}

	@Test
	public void tvAndBoxKeysAndLearnModeEndedByGatewayReply() throws Exception {
		SpecialDevActivity panel = panel(4);
		// The TV panel hides the general-device frame and spreads the box keys over two pages.
		assertEquals(View.GONE, panel.findViewById(R.id.genDevFramlay).getVisibility());
		assertEquals(2, ((ViewPager) panel.findViewById(R.id.box_pager)).getAdapter().getCount());
		View avKey = panel.findViewById(R.id.tv_av_IB);
		View leftKey = field(panel, "box_move_leftIB"), sevenKey = field(panel, "box_7IB");
		taps(panel, R.id.tv_voice_upIB, 1);
		tap(leftKey);
		tap(sevenKey);
		// Each tap sends its key's frame at once.
		assertSent("3001030007", "30010B0007", "30011D0007");
		// a long press: learn mode, in which a tap sends nothing, until the gateway reports the key learned
		avKey.performLongClick();
		// A long press puts the key into learn mode, tag "1"; a tap then sends nothing and the key
		// shows its learn background.
		assertEquals("1", avKey.getTag());
		touch(avKey, MotionEvent.ACTION_DOWN, 1, 1);
		touch(avKey, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(R.drawable.tv_av_learn, background(avKey));
		leftKey.performLongClick();
		// A long press sends the key's frame with 01 where a tap's has 00, as left sends
		// 30010B0107 against 30010B0007 when tapped; the taps in between add nothing.
		assertSent("3001020107", "30010B0107");
		settle();
		// Once the gateway's reply reaches the screen, both keys leave learn mode: tag "0" and
		// their normal backgrounds.
		assertEquals("0", avKey.getTag());
		assertEquals(R.drawable.tv_av1, background(avKey));
		assertEquals(R.drawable.box_move_left1, background(leftKey));
		tap(leftKey);
		// Out of learn mode, a tap sends its frame again.
		assertSent("30010B0007");
	}
}
