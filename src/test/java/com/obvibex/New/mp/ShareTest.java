/*
 * Enters the shell as anna, opens the share page from the page menu and drives its WeChat popup:
 * cancel hides it, while confirm hides it, toasts success and records a timeline request carrying
 * the typed text. The start button then raises the openings count by one. sentRequests and
 * openings are static on WXAPIFactory, so the test reads the last request and compares openings
 * with its value before the tap.
 */
package com.obvibex.New.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J40: the Share page shares text to WeChat moments and opens WeChat. */
public class ShareTest extends AppTest {

	@Test
	public void sharesTextToMomentsAndOpensWeChat() throws Exception {
		HomeActivityGroup group = enterShell("anna");
		tap(((LinearLayout) field(group, "pageSelectlay")).findViewById(R.id.shareIV));
		ShareActivity share = (ShareActivity) group.getLocalActivityManager().getCurrentActivity();
		PopupWindow popup = field(share, "weiXinPop");
		LinearLayout popupLay = field(share, "weiXinDialogLay");

		tap(share.findViewById(R.id.shareToFdsIB));
		assertTrue(popup.isShowing());
		tap(popupLay.findViewById(R.id.share_cancelIB));
		assertFalse(popup.isShowing());

		tap(share.findViewById(R.id.shareToFdsIB));
		type(popupLay.findViewById(R.id.shareContentET), "今晚回家开空调");
		tap(popupLay.findViewById(R.id.share_ensureIB));
		assertFalse(popup.isShowing());
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		SendMessageToWX.Req req = WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("今晚回家开空调", req.message.mediaObject.text);

		// Read just before the tap, since the static count may already include openings from
		// earlier tests.
		int openings = WXAPIFactory.openings;
		tap(share.findViewById(R.id.startWXIB));
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(openings + 1, WXAPIFactory.openings);
	}
}
