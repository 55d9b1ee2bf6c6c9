/*
 * Checks voice control end to end under Robolectric. say() opens the recogniser dialog from the
 * shell, types an utterance into RecognizerDialog, presses OK and waits for SynthesizerPlayer to
 * record the spoken reply. Commands that resolve to a device must also reach GatewayStandIn as
 * frames built by withChecksum. The grammar test reads the per-user dialog.abnf and the grammarID
 * preference to follow the grammar from generation through upload to the next start. spokenTexts
 * is static, so it is cleared before each test and between utterances.
 */
package com.obvibex.New.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.ui.RecognizerDialog;
import com.obvibex.New.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

import standin.GatewayStandIn;

/** J13, J14: voice control and the grammar update. */
public class VoiceTest extends AppTest {

	@Before
	public void clearSpoken() {
		SynthesizerPlayer.spokenTexts.clear();
	}

	/** Presses the voice button, says the text into the recogniser dialog, waits for the reply. */
	private static void say(HomeActivityGroup group, String text, String reply) {
		tap(group.findViewById(R.id.voicelay));
		RecognizerDialog dialog = (RecognizerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		type(dialog.utteranceET, text);
		dialog.okBT.performClick();
		idle();
		// Polls up to 5 s for the reply, then requires that it was the only text spoken; callers
		// therefore clear spokenTexts between utterances.
		for (int i = 0; i < 50 && !SynthesizerPlayer.spokenTexts.contains(reply); i++) {
			waitFor(100);
		}
		assertEquals("[" + reply + "]", SynthesizerPlayer.spokenTexts.toString());
	}

	private static String grammarID() {
		// Returns the empty string while no grammar id has been stored.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("grammarID", "");
	}

	/** Waits until the upload thread has stored a grammar id other than the given one. */
	private static String awaitGrammarID(String old) {
		for (int i = 0; i < 50 && grammarID().equals(old); i++) {
			waitFor(100);
		}
		return grammarID();
	}

	private static byte[] abnf(String user) {
		return new FileUtil(user, "dialog.abnf").readGeneralFile();
	}

	private static String crcID(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		// Matches the DataUploader stub, which names a grammar by its upload name plus the CRC32
		// of the data in hex; the app uploads under the name abnf.
		return "abnf" + Long.toHexString(crc.getValue());
	}

	@Test
	public void voiceCommandSendsFrameAndSpeaksReply() throws Exception {
		GatewayStandIn gw = new GatewayStandIn(0, "30: 01 04");
		HomeActivityGroup group = enterShellOn(gw);
		say(group, "客厅灯开", "指令已执行!");
		assertNotNull(gw.awaitFrame(GatewayStandIn.withChecksum("B41E00300101010007"), 5000));
		SynthesizerPlayer.spokenTexts.clear();
		say(group, "客厅窗帘停", "指令已执行!");
		assertNotNull(gw.awaitFrame(GatewayStandIn.withChecksum("B41E00301601A50007"), 5000));
		gw.close();
	}

	@Test
	public void longestRoomAndDeviceNameWin() throws Exception {
		GatewayStandIn gw = new GatewayStandIn(0, "30: 64 01", "36: 01", "38: 01");
		HomeActivityGroup group = enterShellOn(gw);
		// The longer device name 灯带 wins over 灯, which it contains.
		say(group, "打开客厅灯带", "指令已执行!");
		assertNotNull(gw.awaitFrame(GatewayStandIn.withChecksum("B41E00306401010007"), 5000));
		// a searched 卧室 comes after 主卧, shown as 主卧室
		new FileUtil("anna", "locationNames.txt").writeToSDFile("主卧", "主卧室,a2,b2");
		new FileUtil("anna", "locationNames.txt").writeToSDFile("卧室", "卧室,a6,b6");
		new FileUtil("anna", "devsConfig.txt").writeToSDFile("卧室", "灯");
		SynthesizerPlayer.spokenTexts.clear();
		// 主卧室 contains 卧室, so the longer room name must win.
		say(group, "打开主卧室的灯", "指令已执行!");
		assertNotNull(gw.awaitFrame(GatewayStandIn.withChecksum("B41E00360101010007"), 5000));
		gw.close();
	}

	@Test
	public void unknownDeviceIsReported() throws Exception {
		HomeActivityGroup group = enterShell("anna");
		say(group, "客厅冰箱开", "未找到设备!");
	}

	@Test
	public void missingActionIsReported() throws Exception {
		HomeActivityGroup group = enterShell("anna");
		say(group, "客厅灯", "未输入指令!");
	}

	@Test
	public void commandWithoutGatewayIsReported() throws Exception {
		HomeActivityGroup group = enterShell("anna");
		// No gateway is running, so the command is refused and the reply reports the missing
		// connection.
		say(group, "客厅灯开", "未和服务器建立连接！");
	}

	@Test
	public void grammarUploadedOnFirstStartAndFromMenuThenHandedOnNextStart() throws Exception {
		HomeActivityGroup group = enterShell("anna");
		// The first start uploads the grammar unprompted; waiting for any id other than the empty
		// string catches it.
		String first = awaitGrammarID("");
		// The grammar file is stored in GB2312.
		String grammar = new String(abnf("anna"), Charset.forName("gb2312"));
		assertTrue(grammar, grammar.contains("$location = 客厅 | 主卧 | 书房 | 洗浴室 | 厨房 | 走廊;"));
		assertTrue(grammar, grammar.contains("$device = 光管 | 窗帘 | 电视机 | 灯带 | 灯 | 空调 | 投影仪 | LED灯 | 背景音乐;"));
		assertEquals(crcID(abnf("anna")), first);

		// Renaming 书房 to 琴房 changes the grammar text, so its CRC and its id change too.
		new FileUtil("anna", "locationNames.txt").writeToSDFile("书房", "琴房,a3,b3");
		group.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_gramarUpdate));
		String second = awaitGrammarID(first);
		assertTrue(new String(abnf("anna"), Charset.forName("gb2312")).contains("琴房"));
		assertEquals(crcID(abnf("anna")), second);

		AppOpenActivity open = (AppOpenActivity) launch();
		// Gives the opening page time to show its login popup before the popup is used.
		waitFor(2300);
		FrameLayout popup = field(open, "loginDialogLay");
		type(popup.findViewById(R.id.userloginET), "anna");
		tap(popup.findViewById(R.id.userloginIB));
		Activity shell = follow(follow(open));
		assertTrue(shell instanceof HomeActivityGroup);
		RecognizerDialog dialog = field(HomeActivityGroup.voiceRecognize, "recognizerDialog");
		// On this start the id stored earlier reaches the recogniser dialog.
		assertEquals(second, dialog.grammar);
		assertEquals("asr", dialog.engine);
	}
}
