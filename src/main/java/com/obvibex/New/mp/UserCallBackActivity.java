/*
 * Runs an incoming-call screen for a door unit. It wakes the screen, loops a ring tone and
 * exchanges 512-byte command packets with the unit over a multicast UDP socket on port 8302.
 * Startup binds MainService and starts SocketThread, which receives packets, and
 * InitCmdAndHeadThread, which copies the command template and unit IP from the service and then
 * starts HeartBeat. Received packets go through parsePkg, which hands video data to av, enables
 * the accept button, refreshes the heartbeat time or ends the call. Buttons answer, hang up,
 * unlock or open settings through sendCmd, and onDestroy undoes the setup.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.ixdavo.av;
import com.obvibex.New.util.ByteAndInt;
import com.obvibex.New.util.DensityUtil;
import com.obvibex.New.util.FileUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

public class UserCallBackActivity extends Activity {

	private ImageView acceptBT; // 接听
	private ImageView unlockBT; // 开锁
	private ImageView closeBT; // 关闭
	private ImageView setBT; // set
	private SurfaceView surfaceView;
	private boolean isMonitoring = false;
	private MediaPlayer ringPlayer = null;
	private MulticastSocket socket = null; // 监视socket
	private boolean isSocketRunning = false;
	private long lastHeartBeat = 0;
	/**
	 * Holds the command template copied from the service; sendCmd overwrites only bytes 7 and 8
	 * before each send, so the other bytes must keep the template.
	 */
	private byte[] cmdTemp = new byte[512]; // 连接命令包
	/**
	 * Private copy of a hang-up packet, so it can be checked while the socket thread reuses
	 * nothing of the received buffer.
	 */
	private byte[] stopCmdBuffer = new byte[512];

	/**
	 * Static and written from the socket thread; holds the type byte of the last 0x96 packet
	 * parsed.
	 */
	private static int CMDTYPE;
	private static int OPRCMD;

	/**
	 * Created once the service is bound, with cmdTemp as its data array; it stays null until then,
	 * and sendCmd silently drops commands while it is null.
	 */
	private DatagramPacket sdp = null; // 远程模组的地址

	private MainService mService = null;
	/**
	 * Volatile because InitCmdAndHeadThread polls it while the service callback sets it on the
	 * main thread.
	 */
	private volatile boolean isBind = false;

	private byte[] unitIpBytes = new byte[4]; // 模组IP

	/* 屏幕常亮 */
	private PowerManager pm = null; // 电源管理
	private WakeLock wLock = null; // 阻止系统休眠
	private KeyguardManager km = null;
	private KeyguardLock kLock = null;

	private ToneGenerator tone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.user_callback);
		ringPlayer = new MediaPlayer();
		// 播放铃声
		Message msg = playRingHandler.obtainMessage();
		msg.what = 1;
		playRingHandler.sendMessage(msg);

		tone = new ToneGenerator(AudioManager.STREAM_RING, ToneGenerator.MAX_VOLUME);

		initActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * 设置监听
	 */
	private void setListeners() {
		/*
		 * 设置
		 */
		setBT.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBT.setImageResource(R.drawable.set2);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBT.setImageResource(R.drawable.set1);
					/*
					 * 界面跳转
					 */
					Intent intent = new Intent(UserCallBackActivity.this,
							DoorSetActivity.class);
					startActivity(intent);
					return true;
				}
				return false;
			}
		});

		/*
		 * 接听
		 */
		acceptBT.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					acceptBT.setImageResource(R.drawable.accept2);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					acceptBT.setImageResource(R.drawable.accept1);
					sendCmd(1, 6);
					Message msg = Message.obtain();
					msg.what = 2;
					playRingHandler.sendMessage(msg);
					return true;
				}
				return false;
			}
		});
		/*
		 * 关闭
		 */
		closeBT.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					closeBT.setImageResource(R.drawable.close2);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					closeBT.setImageResource(R.drawable.close1);
					sendCmd(1, 30);
					av.stopDecoder();
					if (ringPlayer.isPlaying()) {
						ringPlayer.stop();
					}
					finish();
					return true;
				}
				return false;
			}
		});
		/*
		 * 开锁
		 */
		unlockBT.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					unlockBT.setImageResource(R.drawable.unlock2);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					unlockBT.setImageResource(R.drawable.unlock1);
					sendCmd(1, 10);
					tone.startTone(ToneGenerator.TONE_CDMA_ONE_MIN_BEEP);
					return true;
				}
				return false;
			}
		});
	}

	private void initActivity() {
		initScreenState();
		findViews();
		// Must run after findViews, because av receives the surfaceView found there.
		initIxdavoAV();
		setListeners();
	}

	private void initScreenState() {
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenOn");
		// Paired with the single release in onDestroy; ACQUIRE_CAUSES_WAKEUP turns the screen on
		// even if it was off when the call arrived.
		wLock.setReferenceCounted(true);
		wLock.acquire();

		km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		kLock = km.newKeyguardLock("Unlock");
		// Re-enabled in onDestroy, so the lock screen only stays away while this activity exists.
		kLock.disableKeyguard();
	}

	private void initIxdavoAV() {
		av.setSurfaceView(surfaceView, this);
		av.init();
		av.setRect(new Rect(0, 0, getResources().getDimensionPixelSize(
				R.dimen.ixdavo_video_SV_width), getResources()
				.getDimensionPixelSize(R.dimen.ixdavo_video_SV_height)));
		initEnv();
	}

	private void initEnv() {
		// 绑定服务
		Intent serviceIntent = new Intent(UserCallBackActivity.this,
				MainService.class);
		// The binding completes asynchronously; InitCmdAndHeadThread waits for isBind before
		// reading from mService.
		serviceIntent.setAction("com.android.ams.MainServiceBinderAction");
		getApplicationContext().bindService(serviceIntent, sConnection,
				Context.BIND_AUTO_CREATE);
		/*
		 * 新的监视套接字连接
		 */
		new SocketThread().start();

		// 初始化连接命令包
		new InitCmdAndHeadThread().start();
	}

	private void findViews() {
		acceptBT = (ImageView) findViewById(R.id.acceptIV);
		unlockBT = (ImageView) findViewById(R.id.unlockIV);
		closeBT = (ImageView) findViewById(R.id.closeIV);
		setBT = (ImageView) findViewById(R.id.doorsetIV);

		// The video area and the button table each get half of the screen height minus 40 dp; for
		// example, an 800 px screen at density 1.5 gives (800 - 60) / 2 = 370 px each.
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		surfaceView = (SurfaceView) findViewById(R.id.talkSurview);
		surfaceView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (screenHeight - DensityUtil
						.dip2px(this, 40)) / 2));

		TableLayout btsTabLay = (TableLayout) findViewById(R.id.btsTablay);
		btsTabLay.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (screenHeight - DensityUtil
						.dip2px(this, 40)) / 2));
	}

	@Override
	protected void onDestroy() {
		// Teardown order matters: the hang-up command (1, 30) is sent before the socket is closed,
		// because sendCmd skips a closed socket.
		if (wLock.isHeld()) {
			wLock.release();
		}
		kLock.reenableKeyguard();
		isSocketRunning = false;
		isMonitoring = false;
		Message msg = Message.obtain();
		msg.what = 2;
		// Messages 2 and 3 are handled in order, so the ring stops before the player is released.
		playRingHandler.sendMessage(msg);
		playRingHandler.sendEmptyMessage(3);
		tone.release();
		av.stopDecoder();
		sendCmd(1, 30);
		if (socket != null) {
			// Closing the socket makes the blocked receive throw an IOException, and SocketThread
			// then leaves its loop.
			socket.close(); // ends the receive the socket thread waits in
		}
		sendIsStopTalkAction();
		getApplicationContext().unbindService(sConnection);
		isBind = false;
		Log.d("SmartHome", "TalkBackDestroyed");
		super.onDestroy();
	}

	private void parsePkg(byte[] pkg) {
		// Bytes 6, 7 and 8 hold the command, the type and the operation code. Only command 0x96 is
		// acted on, and every other command other than 222 is logged.
		int CMD = ByteAndInt.byte2Int(pkg[6]);
		if (CMD != 222) {
			Log.d("SmartHome", "CMD2:" + CMD);
		}
		switch (CMD) {
		case 0x96:
			CMDTYPE = ByteAndInt.byte2Int(pkg[7]);
			switch (CMDTYPE) {
			case 0x01:
				OPRCMD = ByteAndInt.byte2Int(pkg[8]);
				switch (OPRCMD) {
				case 0x1E:
				case 0x17:
					// Operation codes 0x1E (30) and 0x17 (23) end the call, but only if the name
					// in the packet matches the local address number.
					System.arraycopy(pkg, 0, stopCmdBuffer, 0, 512);
					answerRemoteHungUpAndTimeout(stopCmdBuffer);
					break;
				case 0x07:
					av.parseVideoPkg(pkg);
					break;
				default:
					break;
				}
				break;
			case 0x02:
				OPRCMD = ByteAndInt.byte2Int(pkg[8]);
				switch (OPRCMD) {
				case 0x06: {
					// Runs on the socket thread, so the accept button is enabled through a handler
					// on the main thread.
					Message msg = Message.obtain();
					msg.what = 1;
					acceptBTHandler.sendMessage(msg);
					av.startAudioDecoder(cmdTemp, socket, sdp);
					break;
				}
				case 0x09:
					System.out
							.println("==== Act Received a remote heartBeat package answer ==== "
									+ (System.currentTimeMillis() - lastHeartBeat));
					// Refreshing this time keeps HeartBeat looping; without answers of type 2 and
					// code 0x09, HeartBeat stops after 10 s.
					lastHeartBeat = System.currentTimeMillis();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			Log.d("SmartHome", "150:" + CMDTYPE + ":" + OPRCMD);
			break;
		default:
			break;
		}
	}

	/**
	 * 发送CMD包
	 * 
	 * @param cmdType
	 * @param CMDCODE
	 */
	private synchronized void sendCmd(int cmdType, int CMDCODE) {
		try {
			cmdTemp[7] = ByteAndInt.int2Byte(cmdType);
			cmdTemp[8] = ByteAndInt.int2Byte(CMDCODE);
			String s = "";
			for (int i = 0; i < cmdTemp.length; i++) {
				s += cmdTemp[i];
			}
			System.out.println("......................" + s);
			if (sdp != null) {
				// sdp already wraps cmdTemp, so this call just re-points it at the updated array.
				sdp.setData(cmdTemp);
				if (socket != null && !socket.isClosed()) {
					socket.send(sdp);
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread: 1 loads the ring1.wav asset and loops it, 2 stops playback, 3
	 * releases the player.
	 */
	private Handler playRingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				try {
					ringPlayer.reset();
					ringPlayer.setLooping(true);
					AssetFileDescriptor afd = getAssets().openFd("ring1.wav");
					ringPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					// prepare is synchronous, and the asset descriptor is closed only after
					// playback has started.
					ringPlayer.prepare();
					ringPlayer.start();
					afd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 2: {
				if (ringPlayer.isPlaying()) {
					ringPlayer.stop();
				}
				return;
			}
			case 3: {
				ringPlayer.release();
				return;
			}
			default:
				break;
			}
		}
	};

	// 启用或禁用接听按钮
	private Handler acceptBTHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				acceptBT.setEnabled(true);
				break;
			case 2:
				acceptBT.setEnabled(false);
				break;
			default:
			}
		}
	};

	private class SocketThread extends Thread {
		@Override
		public void run() {
			// The socket is opened only if none is open; if opening fails, the thread ends and no
			// packets are ever received.
			if (socket == null || socket.isClosed()) {
				try {
					socket = new MulticastSocket(8302);
					socket.setReuseAddress(true);
					socket.joinGroup(InetAddress
							.getByName("238.9.9.1"));
					isSocketRunning = true;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			System.out.println("==== Monitor socket has started ====");
			while (isSocketRunning) {
				try {
					// 数据过来之前,socket处于阻塞监听状态
					byte[] bufb = new byte[2048];
					for (int i = 0; i < bufb.length; i++) {
						bufb[i] = 0;
					}
					DatagramPacket dp = new DatagramPacket(bufb, bufb.length);
					socket.receive(dp);
					parsePkg(dp.getData());
				} catch (IOException e) {
					e.printStackTrace();
					break;
				} catch (Exception e) {
					e.printStackTrace();
					isSocketRunning = false;
					av.stopDecoder();
					if (socket != null && !socket.isClosed()) {
						try {
							socket.leaveGroup(InetAddress
									.getByName("238.9.9.1"));
							socket.close();
							socket = null;
							System.out.println("==== Monitor socket connect closed ====");
						} catch (UnknownHostException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					return;
				}
			}
			System.out.println("==== Exited monitor socket connect ====");
			isSocketRunning = false;
			av.stopDecoder();
			if (socket != null && !socket.isClosed()) {
				try {
					socket.leaveGroup(InetAddress
							.getByName("238.9.9.1"));
					socket.close();
					socket = null;
					System.out.println("==== Monitor socket connect closed ====");
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 心跳包
	 */
	private class HeartBeat extends Thread {
		@Override
		public void run() {
			try {
				lastHeartBeat = System.currentTimeMillis();
				// Sends code 9 every 2 s while monitoring lasts and a heartbeat answer came within
				// 10 s. For example, if answers stop at time t, about five more beats go out
				// before the loop ends.
				while ((System.currentTimeMillis() - lastHeartBeat) < 10 * 1000
						&& isMonitoring) {
					if (socket != null && !socket.isClosed()) {
						sendCmd(1, 9); // 发心跳包
						sleep(2000);
						System.out
								.println("==== Act Send a heart-beat pkg to remote ==== ");
					}
				}
				// Clearing the flag after a heartbeat timeout also marks the monitoring session as
				// over for the rest of the activity.
				isMonitoring = false;
				System.out
						.println("==== Act stop send heart-beat pkg to remote ====");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 接收到户户主机发挂断指令通知后停止通话。
	 * 
	 * @param pkg
	 *            数据包
	 */
	private void answerRemoteHungUpAndTimeout(byte[] pkg) {
		byte[] reveiveNameBuff = new byte[11];
		// Bytes 34 to 44 of the packet hold an 11-character name, which is compared with the local
		// address number.
		System.arraycopy(pkg, 34, reveiveNameBuff, 0, 11);

		// 获得本机名
		String localAddressNumber = new FileUtil(AppOpenActivity.UserName, "doorSetFile.txt")
				.readContentFromSDFile("address_no_local");
		// Falls back to the shared preferences, with a built-in default, when the file has no
		// value.
		if (localAddressNumber == null) {
			localAddressNumber = PreferenceManager
					.getDefaultSharedPreferences(this).getString(
							"address_no_local", "00010106061");
		}
		if (localAddressNumber.equals(new String(reveiveNameBuff))) {
			av.stopDecoder();
			isMonitoring = false;
			// Replies with type 2 and the same operation code it received, so 23 or 30 is echoed
			// back to the sender.
			sendCmd(2, pkg[8]); // 答复对方
			ringPlayer.stop();
			sendIsStopTalkAction();
			finish();
			System.out
					.println("==== Act recv. a 23 or 30 cmd, will stop video and talk play ====");
		}
	}

	private void sendIsStopTalkAction() {
		// Sent both here and in onDestroy, so receivers may get it twice for one call.
		Intent intent = new Intent("com.android.smarthome.StopTalk");
		sendBroadcast(intent);
	}

	private ServiceConnection sConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((MainService.ServiceBinder) service).getService();
			isBind = true;
			System.out.println("Act Service connected to activity...");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			isBind = false;
			System.out.println("Act Service disconnected to activity...");
		}
	};

	private class InitCmdAndHeadThread extends Thread {
		@Override
		public void run() {
			System.out
					.println("InitCmdAndHeadThread started....................");
			av.startVideoDecoder();
			// Must be set before HeartBeat starts, or its loop would end at once.
			isMonitoring = true;
			// 等待服务绑定完成
			while (!isBind) {
			}
			System.arraycopy(mService.getCmdTemp(), 0, cmdTemp, 0, 512);
			System.out.println("cmdInited.......................");
			unitIpBytes = mService.getUnitIP();
			try {
				// The destination port equals the listening port 8302, and the unit IP comes from
				// the service.
				sdp = new DatagramPacket(cmdTemp, cmdTemp.length, InetAddress
						.getByAddress(unitIpBytes), 8302);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}

			new HeartBeat().start(); // 发送心跳包
		}
	}

}
