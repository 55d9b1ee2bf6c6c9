/*
 * Shares text to WeChat Moments and can open the WeChat app, using the WeChat SDK. onCreate
 * registers the SDK client first, then finds the two screen buttons, builds the share popup and
 * attaches the listeners. The listeners depend on both api and weiXinPop, so this order matters.
 * The Moments button first checks the supported API level WeChat reports, then shows a centred
 * popup with a text field. Its confirm button dismisses the popup and sends the typed text as a
 * timeline message. The other button only asks the SDK to launch WeChat. Every button swaps
 * between pressed and normal images in a touch listener rather than using a click listener.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class ShareActivity extends Activity {

	private IWXAPI api;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private int screenWidth;
	private int screenHeight;

	private PopupWindow weiXinPop;
	private LinearLayout weiXinDialogLay;

	private EditText shareET;
	private ImageButton share_cancelIB;
	private ImageButton share_ensureIB;

	private ImageButton shareToFdsIB;
	private ImageButton startWXIB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		// Full screen size is read once and used later to centre the popup.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		regToWx();
		findViews();
		initPopWindow();
		setListeners();
	}

	private void initPopWindow() {

		weiXinDialogLay = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.weixin_dialog, null);
		weiXinPop = new PopupWindow(weiXinDialogLay, getResources().getDimensionPixelSize(R.dimen.weixin_share_popwindow_width), getResources().getDimensionPixelSize(R.dimen.weixin_share_popwindow_height));
		// An empty BitmapDrawable gives the popup a background. With focusable and
		// outside-touchable set, a tap outside the popup or the back key then dismisses it.
		weiXinPop.setBackgroundDrawable(new BitmapDrawable()); 
		weiXinPop.setFocusable(true);
		weiXinPop.setOutsideTouchable(true);
		weiXinPop.setAnimationStyle(R.style.redifineloc_pop_anim_style);

		shareET = (EditText) weiXinDialogLay.findViewById(R.id.shareContentET);
		share_cancelIB = (ImageButton) weiXinDialogLay.findViewById(R.id.share_cancelIB);
		share_ensureIB = (ImageButton) weiXinDialogLay.findViewById(R.id.share_ensureIB);

		share_cancelIB.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN keeps the gesture, so the later UP or CANCEL event
				// comes back to this listener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					share_cancelIB.setBackgroundResource(R.drawable.share_cancel2);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP | event.getAction() == MotionEvent.ACTION_CANCEL) {
					share_cancelIB.setBackgroundResource(R.drawable.share_cancel1);
					weiXinPop.dismiss();
					return true;
				}
				return false;
			}
		});

		share_ensureIB.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					share_ensureIB.setBackgroundResource(R.drawable.share_ensure2);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP | event.getAction() == MotionEvent.ACTION_CANCEL) {
					// The popup is dismissed before sending. The text is read at release time, so
					// whatever is in the field then is shared, including an empty string.
					share_ensureIB.setBackgroundResource(R.drawable.share_ensure1);
					weiXinPop.dismiss();
					String msg = shareET.getText().toString();
					sendShareMsg(msg);
					return true;
				}
				return false;
			}
		});

	}

	private void setListeners() {

		shareToFdsIB.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					shareToFdsIB.setBackgroundResource(R.drawable.shareto_friends2);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP | event.getAction() == MotionEvent.ACTION_CANCEL) {
					shareToFdsIB.setBackgroundResource(R.drawable.shareto_friends);
					// WeChat's reported supported-API value is compared with the SDK constant;
					// below it, a toast is shown and the popup is not opened.
					if (api.getWXAppSupportAPI() < 0x21020001) {
						Toast.makeText(ShareActivity.this, "该版本微信不支持分享给朋友圈!", 2000).show();
					} else {
						// Centres the popup: for example, a 1080×1920 screen and a 600×400 popup
						// give x = 540 − 300 = 240 and y = 960 − 200 = 760.
						weiXinPop.showAtLocation(weiXinDialogLay, Gravity.NO_GRAVITY, screenWidth / 2 - weiXinPop.getWidth() / 2, screenHeight / 2 - weiXinPop.getHeight() / 2);
					}

					return true;
				}
				return false;
			}
		});

		startWXIB.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startWXIB.setBackgroundResource(R.drawable.open_weixin2);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP | event.getAction() == MotionEvent.ACTION_CANCEL) {
					startWXIB.setBackgroundResource(R.drawable.open_weixin);
					// openWXApp returns false when WeChat could not be started, and only then is
					// the failure toast shown.
					if (!api.openWXApp()) {
						
						Toast.makeText(ShareActivity.this, "启动失败", 2000).show();
					}
					return true;
				}
				return false;
			}
		});
	}

	protected void sendShareMsg(String msg) {

		// The message carries only a text object; the description is a fixed label.
		WXTextObject wxTextObject = new WXTextObject();
		wxTextObject.text = msg;

		WXMediaMessage wxMediaMessage = new WXMediaMessage();
		wxMediaMessage.mediaObject = wxTextObject;
		wxMediaMessage.description = "微信分享";

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		// The Moments (timeline) scene is chosen rather than a single chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		req.message = wxMediaMessage;

		// Which toast appears depends only on the boolean that sendReq returns.
		if (api.sendReq(req)) {
			Toast.makeText(ShareActivity.this, "分享成功！", 2000).show();
		} else {
			Toast.makeText(ShareActivity.this, "分享失败！", 2000).show();
		}

	}

	private void findViews() {
		shareToFdsIB = (ImageButton) findViewById(R.id.shareToFdsIB);
		startWXIB = (ImageButton) findViewById(R.id.startWXIB);
	}

	private void regToWx() {
		// The client is created once per activity and registered under APP_ID before any listener
		// calls it.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);

	}

}
