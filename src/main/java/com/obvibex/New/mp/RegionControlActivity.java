/*
 * Shows one region's scenes and devices, and sends control codes for them. The scene and device
 * lists are built from per-user text files (locSceneConfig.txt, devsConfig.txt and
 * locationNames.txt), looked up by the static region fields, and two GridView adapters render
 * them. Both grids are filled only after devsGrid's first layout, so item heights can use its
 * measured height. Tapping a scene turns each of its device entries into a checksummed hex code;
 * tapping a device switch builds one code. Codes are framed with 0x02/0x03 and sent through
 * HomeActivity.client. When the client is not connected, a switch tap still flips the icon, but a
 * StateBackThread puts it back after 3 s unless a DevStateChangeReceiver broadcast or a region
 * change cancels it first.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvibex.New.entity.ExitApplication;
import com.obvibex.New.entity.Rotate3DAnimation;
import com.obvibex.New.util.Const;
import com.obvibex.New.util.DensityUtil;
import com.obvibex.New.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class RegionControlActivity extends Activity {
	private DevStateChangeReceiver devStateChangeReceiver;
	private RegionClickReceiver regionClickReceiver;
	private GridView sceneGrid, devsGrid;
	private SceneGridAdapter sceneAdapter = null;
	private DevGridAdapter devAdapter = null;
	private TextView sceneNameTV;

	/**
	 * pos holds the index of the scene last long-pressed; the popup's edit and delete actions both
	 * act on this index.
	 */
	private int screenWidth, screenHeight, pos;
	private List<Map<String, Object>> sceneList = new ArrayList<>();
	private List<Map<String, Object>> devsList = new ArrayList<>();
	private PopupWindow scenePopWindow;

	/**
	 * RegionClickReceiver matches this action string and then reloads the whole region UI.
	 */
	private String ReginChangeAction = "com.ams.newsmarthome.mp.ReginChangeAction";
	/**
	 * Used both as the Handler message "what" and as the devCatagory value that
	 * DevStateChangeReceiver accepts.
	 */
	private final int BUT_STATE_CHANGE = 1;
	/**
	 * These three statics are not assigned in this class. locationCode goes into switch codes,
	 * selectRegion keys the scene file and selectRegionKey keys the device file.
	 */
	public static String locationCode = "";
	public static String selectRegion = "";
	public static String selectRegionKey = "";
	private String[] locationNames = Const.locationName;
	private String[] deviceNames = Const.deviceName;
	/**
	 * Holds the name of a special device tapped within the last 700 ms; it is empty when no first
	 * tap is pending.
	 */
	private String specDevclickName = "";
	/**
	 * Stays 0 until onGlobalLayout measures devsGrid; both adapters size their cells from it.
	 */
	private int devsGridHeight = 0;
	/**
	 * Scene grid refreshes only when SceneSetActivity returns for request 3 with result 4.
	 */
	private final int sceneSetRequest = 3;
	private final int sceneSetResponse = 4;

	/**
	 * Keys are slot numbers 0..size-1 filled in insertion order, not device positions. Each slot
	 * holds the newest revert thread for one device position.
	 */
	private Hashtable<Integer, StateBackThread> stateHashtable = new Hashtable<Integer, StateBackThread>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region_control);
		ExitApplication.getInstance().addActivity(this);
		initActivity();
	}

	private void initActivity() {
		// Screen size is read once here and reused for popup centring and grid cell widths.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		findViews();
		initPopWindow();
		// devsGrid初始化完成后再加载Scene grid
		ViewTreeObserver treeObserver = devsGrid.getViewTreeObserver();
		// The grids are built inside the layout callback because the cell height formula needs
		// devsGrid's measured height, which is 0 before the first layout pass.
		treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				sceneGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// For example, a measured height of 600 px becomes the basis for each cell height
				// in both adapters.
				devsGridHeight = devsGrid.getMeasuredHeight();
				setDevsGrid();
				setSceneGrid();
			}
		});
		registerReceiver();
		setListeners();
		initPopWindow();
	}

	/**
	 * Builds the scene edit/delete popup once. Its click handlers read the shared pos and
	 * selectRegion at click time, not at build time.
	 */
	private void initPopWindow() {
		// 场景名称编辑或删除窗口
		LinearLayout sceneSetlay = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialog_scene_set, null);
		sceneNameTV = (TextView) sceneSetlay.findViewById(R.id.definesceneTV);
		RelativeLayout editScenelay = (RelativeLayout) sceneSetlay.findViewById(R.id.editlay);
		RelativeLayout deleteScenelay = (RelativeLayout) sceneSetlay.findViewById(R.id.deletelay);
		scenePopWindow = new PopupWindow(sceneSetlay, getResources().getDimensionPixelSize(R.dimen.scene_set_popwindow_width), getResources()
				.getDimensionPixelSize(R.dimen.scene_set_popwindow_height));
		// Setting a background drawable is what lets a PopupWindow be dismissed by outside touches
		// and the back key on older Android releases.
		scenePopWindow.setBackgroundDrawable(new BitmapDrawable());// 一句很关键的代码！！！！！！！
		scenePopWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		scenePopWindow.setOutsideTouchable(true); // 设置PopupWindow外部可触摸
		scenePopWindow.setAnimationStyle(R.style.redifineloc_pop_anim_style);
		editScenelay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scenePopWindow.dismiss();
				// Passes the long-pressed index so SceneSetActivity opens that scene; the result
				// comes back through onActivityResult.
				Intent intent = new Intent();
				intent.putExtra("locName", selectRegion);
				intent.putExtra("pos", pos);
				intent.setClass(RegionControlActivity.this, SceneSetActivity.class);
				startActivityForResult(intent, sceneSetRequest);
			}
		});
		deleteScenelay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除场景
				FileUtil sceneConfigFile = new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
				// The region's scene list is a ';'-separated string, and the scene at pos is
				// dropped. For example, "a;b;c" with pos 1 gives "a;c;", then the trailing ';' is
				// trimmed to "a;c".
				String[] scenes = sceneConfigFile.readContentFromSDFile(selectRegion).split(";");
				String config = "";
				for (int i = 0; i < scenes.length; i++) {
					if (i != pos) {
						config = config + scenes[i] + ";";
					}
				}
				// Deleting the only scene leaves an empty string, so there is no trailing
				// separator to trim.
				if (!config.equals("")) {
					config = config.substring(0, config.length() - 1);
				}
				// The rebuilt string is stored with the region name given as both key arguments;
				// setSceneGrid then re-reads the file so the grid matches it.
				sceneConfigFile.writeToUpdateKeyname(selectRegion, selectRegion, config);
				// 更新ui
				setSceneGrid();
				scenePopWindow.dismiss();
			}
		});
	}

	private void setListeners() {
		// Long-press opens the edit/delete popup for a real scene. The last cell is the "add"
		// button and is ignored here.
		sceneGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != sceneList.size() - 1) {
					pos = position;
					sceneNameTV.setText(sceneList.get(position).get("sceneName").toString());
					showPopWindowAtScreenCenter(view);
					// The shake animation runs on the pressed cell while the popup is shown.
					sceneGrid.getChildAt(position).startAnimation(AnimationUtils.loadAnimation(RegionControlActivity.this, R.anim.shake));
				}
				return true;
			}
		});

		sceneGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				final int pos = position;
				// The last cell is the "add" button; its index equals the current scene count,
				// which SceneSetActivity receives as the position.
				if (position == sceneList.size() - 1) {
					Intent intent = new Intent();
					intent.putExtra("locName", selectRegion);
					intent.putExtra("pos", position);
					intent.setClass(RegionControlActivity.this, SceneSetActivity.class);
					startActivityForResult(intent, sceneSetRequest);
				} else {
					// The flip is done in two 200 ms halves, 0→180° here and 180→360° in
					// onAnimationEnd. The scene codes are sent at once and do not wait for the
					// animation.
					Rotate3DAnimation rotateAnimation = new Rotate3DAnimation(view.getWidth() / 2, view.getHeight() / 2, 310.0f, 0, 180, true);
					rotateAnimation.setDuration(200);
					rotateAnimation.setFillAfter(true);
					rotateAnimation.setInterpolator(new AccelerateInterpolator());
					rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							Rotate3DAnimation rotateAnimation = new Rotate3DAnimation(view.getWidth() / 2, view.getHeight() / 2, 310.0f, 180, 360,
									false);
							rotateAnimation.setDuration(200);
							rotateAnimation.setFillAfter(true);
							rotateAnimation.setInterpolator(new AccelerateInterpolator());
							view.startAnimation(rotateAnimation);
						}
					});
					view.startAnimation(rotateAnimation);
					sendSceneCode(pos);
				}
			}
		});
	}

	/*
	 * 产生场景动作对应的编码并发送给服务器
	 */
	protected void sendSceneCode(int scenePos) {
		// Re-reads the scene file instead of using sceneList, so the scene at scenePos is taken
		// from what is stored now.
		FileUtil locSceneFile = new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
		String[] scenes = locSceneFile.readContentFromSDFile(selectRegion).split(";");
		// Skips silently when the index is past the stored scenes, for example the "add" cell or a
		// stale index.
		if (scenes.length > scenePos) {
			String[] sceneConfig = scenes[scenePos].split(":");
			// Only a scene stored as "name,icon:devConfig" has devices; a scene with no ':' part
			// sends nothing.
			if (sceneConfig.length == 2) {
				String devConfig = sceneConfig[1];
				// B41E00 + locCode + deviceCode + 01 + action + 07 + checkSum
				Queue<String> codes = getCodes(devConfig);
				// getCodes returns null only when splitting on ',' leaves no entries.
				if (codes != null) {
					// Each code is framed as 0x02 + code + 0x03. Null entries, from device configs
					// that did not resolve, are skipped.
					if (HomeActivity.client.isConnect()) {
						while (!codes.isEmpty()) {
							String code = codes.poll();
							if (code != null)
								HomeActivity.client.SendMsg((char) 0x02 + code + (char) 0x03);
						}
					} else {
						// With no connection nothing is queued; a toast names the connection mode
						// (1, 2 or 3), and any other mode shows nothing.
						switch (HomeActivityGroup.connectMode) {
						case 1:
							Toast.makeText(RegionControlActivity.this, "内网连接失败，请检查内网设置和状态！", 2000).show();
							break;
						case 2:
							Toast.makeText(RegionControlActivity.this, "域名连接失败，请检查域名设置和状态！", 2000).show();
							break;
						case 3:
							Toast.makeText(RegionControlActivity.this, "外网连接失败，请检查外网设置和状态！", 2000).show();
							break;
						}
					}
				}
			}
		}
	}

	/*
	 * devConfig 某个场景中的设备配置字符串
	 * 
	 * @return 场景对应的所有设备码
	 */
	private Queue<String> getCodes(String devConfig) {
		// Each comma-separated device entry gives one queue slot. Entries that fail to resolve add
		// null, which the sender skips.
		String[] deviceConfigs = devConfig.split(",");
		// deviceConfig 保存某个设备的设备配置字符串
		if (deviceConfigs.length > 0) {
			String tmpDeviceConfig;
			Queue<String> queue = new LinkedList<String>();
			for (int i = 0; i < deviceConfigs.length; i++) {
				tmpDeviceConfig = deviceConfigs[i];
				queue.add(getCode(tmpDeviceConfig));
			}
			return queue;
		}
		return null;
	}

	/*
	 * 得到场景中某一设备的设备码
	 */
	private String getCode(String tmpDeviceConfig) {
		// Builds one device's code from a scene entry. The action comes from the first character,
		// the location from a display name the entry contains, and the device from a device name
		// it contains. It returns null if the entry is empty or the location or device cannot be
		// found.
		String tmpActionCode, tmpLocCode = null, tmpDevCode = null, code;
		if (tmpDeviceConfig.length() > 0) {
			// A leading "0" gives action "0200" and any other first character gives "0100".
			if (tmpDeviceConfig.substring(0, 1).equals("0")) {
				tmpActionCode = "0200";
			} else {
				tmpActionCode = "0100";
			}
			// 分区名编码
			FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName, "locationNames.txt");
			// Every key in locationNames.txt is tried in file order. The first key whose display
			// name appears in the entry wins, and its two-character code is taken from the
			// Const.locationName entry whose text after the first two characters equals that key.
			ArrayList<String> dealLocationNames = locationNameFile.readKeysfromSDFile();
			for (int i = 0; i < dealLocationNames.size(); i++) {
				String tmpDealLocName = dealLocationNames.get(i);
				String tmpDisLocName = getDisLocationName(tmpDealLocName);
				if (tmpDeviceConfig.contains(tmpDisLocName)) {
					for (int j = 0; j < locationNames.length; j++) {
						if (locationNames[j].substring(2).equals(tmpDealLocName)) {
							tmpLocCode = locationNames[j].substring(0, 2);
							break;
						}
					}
					break;
				}
			}
			// 设备名编码
			for (int i = 0; i < deviceNames.length; i++) {
				// Const.deviceName entries are two code characters followed by a name. A match on
				// the bare "灯" entry keeps scanning so that a later entry also contained in the
				// config can replace its code; any other match stops the loop.
				if (tmpDeviceConfig.contains(deviceNames[i].substring(2))) {
					tmpDevCode = deviceNames[i].substring(0, 2);
					if (deviceNames[i].substring(2).equals("灯")) {
						continue;
					} else
						break;
				}
			}
			// 获得设备编码
			if (tmpActionCode != null && tmpDevCode != null && tmpLocCode != null) {
				// Worked checksum with location "01" and device "02": the bytes B4 1E 00 01 02 01
				// 01 00 07 sum to 0xDE, getCheckSum returns "22", and the final code is
				// "B41E00010201010007" + "22".
				code = "B41E00" + tmpLocCode + tmpDevCode + "01" + tmpActionCode + "07";
				code = code + getCheckSum(code);
				code = code.toUpperCase();
				return code;
			}
		}
		return null;
	}

	/**
	 * Looks up the display text for a location key. A value with exactly three comma-separated
	 * parts is cut to its first part; other values are returned whole, and an unknown key gives
	 * null.
	 */
	private String getDisLocationName(String dealLocationName) {
		FileUtil locationNameFile = new FileUtil(AppOpenActivity.UserName, "locationNames.txt");
		ArrayList<String> dealLocationNames = locationNameFile.readKeysfromSDFile();
		String disLocationName = null;
		for (int i = 0; i < dealLocationNames.size(); i++) {
			String tmpDealLocationName = dealLocationNames.get(i);
			if (dealLocationName.equals(tmpDealLocationName)) {
				disLocationName = locationNameFile.readContentFromSDFile(tmpDealLocationName);
				if (disLocationName.split(",").length == 3) {
					disLocationName = disLocationName.split(",")[0];
				}
				break;
			}
		}
		return disLocationName;
	}

	private void showPopWindowAtScreenCenter(View v) {
		// Offsets centre the popup. For example, on a 1080×1920 screen with a 600×400 popup it is
		// placed at (240, 760).
		scenePopWindow.showAtLocation(v, Gravity.NO_GRAVITY, screenWidth / 2 - scenePopWindow.getWidth() / 2, screenHeight / 2
				- scenePopWindow.getHeight() / 2);
	}

	/**
	 * Both receivers are registered once here and unregistered in onDestroy, so registration and
	 * unregistration stay paired.
	 */
	private void registerReceiver() {
		regionClickReceiver = new RegionClickReceiver();
		IntentFilter intentFilter = new IntentFilter(ReginChangeAction);
		this.registerReceiver(regionClickReceiver, intentFilter);
		devStateChangeReceiver = new DevStateChangeReceiver();
		IntentFilter intentFilter2 = new IntentFilter(HomeActivity.DevStateChangeAction);
		this.registerReceiver(devStateChangeReceiver, intentFilter2);
	}

	private void setDevsGrid() {
		// The device list is rebuilt before a new adapter is attached, so the adapter never reads
		// a half-filled list.
		initDevsList();
		devAdapter = new DevGridAdapter();
		devsGrid.setAdapter(devAdapter);
	}

	private void initDevsList() {
		if (devsList.size() > 0)
			devsList.clear();
		FileUtil devsConfigFile = new FileUtil(AppOpenActivity.UserName, "devsConfig.txt");
		// Device names come from devsConfig.txt under selectRegionKey, separated by commas. Every
		// device starts in state "0", closed, whatever its real state.
		String[] devs = devsConfigFile.readContentFromSDFile(selectRegionKey).split(",");
		for (int i = 0; i < devs.length; i++) {
			int[] iconIds = getDevPicID(devs[i]);
			Map<String, Object> deviceItem = new HashMap<String, Object>();
			deviceItem.put("deviceName", devs[i]);
			deviceItem.put("iconIds", iconIds);
			deviceItem.put("devState", "0");
			devsList.add(deviceItem);
		}
	}

	/**
	 * Called on a region change broadcast; it rebuilds both grids from the files.
	 */
	private void resumeReginUI() {
		setSceneGrid();
		setDevsGrid();
	}

	private void setSceneGrid() {
		// Lays the scenes out as one horizontal row, each cell a third of the screen wide. For
		// example, 3 scenes plus the add cell give 4 columns and a width of 4·screenWidth/3.
		initSceneList();
		sceneGrid.setNumColumns(sceneList.size());
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sceneGrid.getLayoutParams();
		params.width = sceneList.size() * screenWidth / 3;
		params.height = screenHeight / 3;
		sceneGrid.setLayoutParams(params);
		sceneAdapter = new SceneGridAdapter();
		sceneGrid.setAdapter(sceneAdapter);
	}

	private void initSceneList() {
		sceneList.clear();
		Map<String, Object> sceneItem;
		FileUtil sceneConfigFile = new FileUtil(AppOpenActivity.UserName, "locSceneConfig.txt");
		// A null value means the region has no scenes; the list then holds only the add cell.
		String config = sceneConfigFile.readContentFromSDFile(selectRegion);
		if (config != null) {
			String[] scenes = config.split(";");
			for (int i = 0; i < scenes.length; i++) {
				String[] sceneConfig = scenes[i].split(":");
				if (sceneConfig.length >= 1) {
					String[] nameAndIcon = sceneConfig[0].split(",");
					// A scene whose head is not exactly "name,icon" is skipped without notice.
					if (nameAndIcon.length == 2) {
						sceneItem = new HashMap<String, Object>();
						sceneItem.put("sceneName", nameAndIcon[0]);
						// The icon is looked up by drawable name; Resources.getIdentifier returns
						// 0 when no drawable has that name.
						sceneItem.put("iconId", getResources().getIdentifier(nameAndIcon[1], "drawable", getPackageName()));
						if (sceneConfig.length == 2) {
							sceneItem.put("devConfig", sceneConfig[1]);
						} else {
							sceneItem.put("devConfig", "");
						}
						sceneList.add(sceneItem);
					}
				}
			}
		}
		// 加入最后的“添加”按键
		sceneItem = new HashMap<String, Object>();
		// The add cell is always appended last. The click and long-click handlers rely on it being
		// at index size-1.
		sceneItem.put("sceneName", "");
		sceneItem.put("iconId", getResources().getIdentifier("sceneadd", "drawable", getPackageName()));
		sceneItem.put("devConfig", "");
		sceneList.add(sceneItem);
	}

	private void findViews() {
		devsGrid = (GridView) findViewById(R.id.devs_grid);
		sceneGrid = (GridView) findViewById(R.id.scene_grid);
		// A transparent selector hides the default highlight that GridView draws behind a pressed
		// cell.
		sceneGrid.setSelector(new ColorDrawable(0));
		devsGrid.setSelector(new ColorDrawable(0));
	}

	/*
	 * 获取设备开关按钮对应的控制码
	 * 
	 * @return 如若没有在块中找到设备码或动作码，返回null
	 */
	private String getdeviceBTCode(String deviceName, String buttonState) {
		// Builds a switch code from the device's current state. State "0" sends "0100" and state
		// "1" sends "0200"; any other state, or a name with no code, gives null.
		String deviceCode = getDeviceCode(deviceName), deviceBTCode, conmand = "";
		if (buttonState.equals("0")) {
			conmand = "0100";
		} else if (buttonState.equals("1")) {
			conmand = "0200";
		}
		if (deviceCode != null && !conmand.equals("")) {
			// Unlike scene codes, the location part here is the static locationCode, not a lookup
			// from the device name.
			deviceBTCode = "B41E00" + locationCode + deviceCode + "01" + conmand + "07";
			deviceBTCode = deviceBTCode + getCheckSum(deviceBTCode);
			deviceBTCode = deviceBTCode.toUpperCase();
		} else {
			deviceBTCode = null;
		}
		return deviceBTCode;
	}

	/**
	 * Adds the code as hex bytes, two characters at a time, and keeps the low byte of 0x01000000
	 * minus the sum. The byte sum plus the checksum therefore ends in 0x00; for example 0xDE +
	 * 0x22 = 0x100. The code must have an even length of hex characters.
	 */
	private String getCheckSum(String code) {
		int checkSum = 0;
		for (int i = 0; i < code.length(); i += 2) {
			checkSum += Integer.parseInt(code.substring(i, i + 2), 16);
		}
		// Subtracting from 0x01000000 keeps the result positive for any realistic sum, so its last
		// two hex digits are the two's-complement low byte.
		String checkString = Integer.toString(0x01000000 - checkSum, 16);
		return checkString.substring(checkString.length() - 2);
	}

	/**
	 * Uses the R.array.device_name resource and matches entries by suffix, so the first entry
	 * ending with the name supplies its two leading characters.
	 */
	private String getDeviceCode(String deviceName) {
		String[] deviceCodes;
		String deviceCode = null;
		deviceCodes = getResources().getStringArray(R.array.device_name);
		for (int j = 0; j < deviceCodes.length; j++) {
			if (deviceCodes[j].endsWith(deviceName)) {
				deviceCode = deviceCodes[j].substring(0, 2);
				break;
			}
		}
		return deviceCode;

	}

	/**
	 * Returns {normal icon, pressed icon}. Index 1 is shown while a special device icon is held
	 * down. Several names share a pair.
	 */
	private int[] getDevPicID(String devName) {
		int[] devIds = new int[2];
		if (devName.equals("灯"))
		{
			devIds[0] = R.drawable.d1;
			devIds[1] = R.drawable.p1;
		} else if (devName.equals("白炽灯"))
		{
			devIds[0] = R.drawable.d1;
			devIds[1] = R.drawable.p1;
		} else if (devName.equals("照明灯"))
		{
			devIds[0] = R.drawable.d1;
			devIds[1] = R.drawable.p1;
		} else if (devName.equals("窗帘"))
		{
			devIds[0] = R.drawable.d2;
			devIds[1] = R.drawable.p2;
		} else if (devName.equals("布窗"))
		{
			devIds[0] = R.drawable.d2;
			devIds[1] = R.drawable.p2;
		} else if (devName.equals("电视机"))
		{
			devIds[0] = R.drawable.d3;
			devIds[1] = R.drawable.p3;
		} else if (devName.equals("灯带"))
		{
			devIds[0] = R.drawable.d4;
			devIds[1] = R.drawable.p4;
		} else if (devName.equals("光管"))
		{
			devIds[0] = R.drawable.d5;
			devIds[1] = R.drawable.p5;
		} else if (devName.equals("调光灯"))
		{
			devIds[0] = R.drawable.d6;
			devIds[1] = R.drawable.p6;
		} else if (devName.equals("地暖"))
		{
			devIds[0] = R.drawable.d7;
			devIds[1] = R.drawable.p7;
		} else if (devName.equals("咖啡机"))
		{
			devIds[0] = R.drawable.d8;
			devIds[1] = R.drawable.p8;
		} else if (devName.equals("音箱"))
		{
			devIds[0] = R.drawable.d9;
			devIds[1] = R.drawable.p9;
		} else if (devName.equals("背景音乐"))
		{
			devIds[0] = R.drawable.d9;
			devIds[1] = R.drawable.p9;
		} else if (devName.equals("空调"))
		{
			devIds[0] = R.drawable.d10;
			devIds[1] = R.drawable.p10;
		} else if (devName.equals("开关"))
		{
			devIds[0] = R.drawable.d11;
			devIds[1] = R.drawable.p11;
		} else if (devName.equals("投影仪"))
		{
			devIds[0] = R.drawable.d12;
			devIds[1] = R.drawable.p12;
		} else if (devName.equals("投影幕"))
		{
			devIds[0] = R.drawable.d13;
			devIds[1] = R.drawable.p13;
		} else if (devName.equals("新风机"))
		{
			devIds[0] = R.drawable.d14;
			devIds[1] = R.drawable.p14;
		} else if (devName.equals("空气净化"))
		{
			devIds[0] = R.drawable.d14;
			devIds[1] = R.drawable.p14;
		} else if (devName.equals("冷气机"))
		{
			devIds[0] = R.drawable.d14;
			devIds[1] = R.drawable.p14;
		} else if (devName.equals("抽烟机"))
		{
			devIds[0] = R.drawable.d14;
			devIds[1] = R.drawable.p14;
		} else if (devName.equals("暖风机"))
		{
			devIds[0] = R.drawable.d14;
			devIds[1] = R.drawable.p14;
		} else if (devName.equals("DVD"))
		{
			devIds[0] = R.drawable.d15;
			devIds[1] = R.drawable.p15;
		} else if (devName.equals("LED灯"))
		{
			devIds[0] = R.drawable.d16;
			devIds[1] = R.drawable.p16;
		} else if (devName.equals("保险柜"))
		{
			devIds[0] = R.drawable.d17;
			devIds[1] = R.drawable.p17;
		} else if (devName.equals("壁灯"))
		{
			devIds[0] = R.drawable.d18;
			devIds[1] = R.drawable.p18;
		} else if (devName.equals("夜灯"))
		{
			devIds[0] = R.drawable.d18;
			devIds[1] = R.drawable.p18;
		} else if (devName.equals("插座1"))
		{
			devIds[0] = R.drawable.d19;
			devIds[1] = R.drawable.p19;
		} else if (devName.equals("插座2"))
		{
			devIds[0] = R.drawable.d19;
			devIds[1] = R.drawable.p19;
		} else if (devName.equals("插座3"))
		{
			devIds[0] = R.drawable.d19;
			devIds[1] = R.drawable.p19;
		} else if (devName.equals("插座4"))
		{
			devIds[0] = R.drawable.d19;
			devIds[1] = R.drawable.p19;
		} else if (devName.equals("插座5"))
		{
			devIds[0] = R.drawable.d19;
			devIds[1] = R.drawable.p19;
		} else if (devName.equals("插座6"))
		{
			devIds[0] = R.drawable.d19;
			devIds[1] = R.drawable.p19;
		} else if (devName.equals("抽水机"))
		{
			devIds[0] = R.drawable.d20;
			devIds[1] = R.drawable.p20;
		} else if (devName.equals("电动1"))
		{
			devIds[0] = R.drawable.d21;
			devIds[1] = R.drawable.p21;
		} else if (devName.equals("电动2"))
		{
			devIds[0] = R.drawable.d21;
			devIds[1] = R.drawable.p21;
		} else if (devName.equals("电动3"))
		{
			devIds[0] = R.drawable.d21;
			devIds[1] = R.drawable.p21;
		} else if (devName.equals("电动4"))
		{
			devIds[0] = R.drawable.d21;
			devIds[1] = R.drawable.p21;
		} else if (devName.equals("电动5"))
		{
			devIds[0] = R.drawable.d21;
			devIds[1] = R.drawable.p21;
		} else if (devName.equals("电动6"))
		{
			devIds[0] = R.drawable.d21;
			devIds[1] = R.drawable.p21;
		} else if (devName.equals("电饭锅"))
		{
			devIds[0] = R.drawable.d22;
			devIds[1] = R.drawable.p22;
		} else if (devName.equals("电脑"))
		{
			devIds[0] = R.drawable.d23;
			devIds[1] = R.drawable.p23;
		} else if (devName.equals("电热毯"))
		{
			devIds[0] = R.drawable.d24;
			devIds[1] = R.drawable.p24;
		} else if (devName.equals("电子锁"))
		{
			devIds[0] = R.drawable.d25;
			devIds[1] = R.drawable.p25;
		} else if (devName.equals("电子门"))
		{
			devIds[0] = R.drawable.d25;
			devIds[1] = R.drawable.p25;
		} else if (devName.equals("电子瓦锅"))
		{
			devIds[0] = R.drawable.d26;
			devIds[1] = R.drawable.p26;
		} else if (devName.equals("吊灯"))
		{
			devIds[0] = R.drawable.d27;
			devIds[1] = R.drawable.p27;
		} else if (devName.equals("风扇"))
		{
			devIds[0] = R.drawable.d28;
			devIds[1] = R.drawable.p28;
		} else if (devName.equals("花灯"))
		{
			devIds[0] = R.drawable.d29;
			devIds[1] = R.drawable.p29;
		} else if (devName.equals("装饰灯"))
		{
			devIds[0] = R.drawable.d29;
			devIds[1] = R.drawable.p29;
		} else if (devName.equals("节能灯"))
		{
			devIds[0] = R.drawable.d30;
			devIds[1] = R.drawable.p30;
		} else if (devName.equals("紧急情况"))
		{
			devIds[0] = R.drawable.d31;
			devIds[1] = R.drawable.p31;
		} else if (devName.equals("景观灯"))
		{
			devIds[0] = R.drawable.d32;
			devIds[1] = R.drawable.p32;
		} else if (devName.equals("卷帘"))
		{
			devIds[0] = R.drawable.d33;
			devIds[1] = R.drawable.p33;
		} else if (devName.equals("录像机"))
		{
			devIds[0] = R.drawable.d34;
			devIds[1] = R.drawable.p34;
		} else if (devName.equals("落地灯"))
		{
			devIds[0] = R.drawable.d35;
			devIds[1] = R.drawable.p35;
		} else if (devName.equals("热水炉"))
		{
			devIds[0] = R.drawable.d36;
			devIds[1] = R.drawable.p36;
		} else if (devName.equals("纱窗"))
		{
			devIds[0] = R.drawable.d37;
			devIds[1] = R.drawable.p37;
		} else if (devName.equals("射灯"))
		{
			devIds[0] = R.drawable.d38;
			devIds[1] = R.drawable.p38;
		} else if (devName.equals("石英灯"))
		{
			devIds[0] = R.drawable.d38;
			devIds[1] = R.drawable.p38;
		} else if (devName.equals("台灯"))
		{
			devIds[0] = R.drawable.d39;
			devIds[1] = R.drawable.p39;
		} else if (devName.equals("微波炉"))
		{
			devIds[0] = R.drawable.d40;
			devIds[1] = R.drawable.p40;
		} else if (devName.equals("洗衣机"))
		{
			devIds[0] = R.drawable.d41;
			devIds[1] = R.drawable.p41;
		} else if (devName.equals("消毒碗柜"))
		{
			devIds[0] = R.drawable.d42;
			devIds[1] = R.drawable.p42;
		} else if (devName.equals("消防设备"))
		{
			devIds[0] = R.drawable.d43;
			devIds[1] = R.drawable.p43;
		} else if (devName.equals("衣橱"))
		{
			devIds[0] = R.drawable.d44;
			devIds[1] = R.drawable.p44;
		} else if (devName.equals("已经进"))
		{
			devIds[0] = R.drawable.d45;
			devIds[1] = R.drawable.p45;
		} else if (devName.equals("已经离"))
		{
			devIds[0] = R.drawable.d46;
			devIds[1] = R.drawable.p46;
		} else if (devName.equals("饮水机"))
		{
			devIds[0] = R.drawable.d47;
			devIds[1] = R.drawable.p47;
		} else if (devName.equals("鱼缸"))
		{
			devIds[0] = R.drawable.d48;
			devIds[1] = R.drawable.p48;
		} else if (devName.equals("总控"))
		{
			devIds[0] = R.drawable.d49;
			devIds[1] = R.drawable.p49;
		} else {
			devIds[0] = R.drawable.d1;
			devIds[1] = R.drawable.p1;
		}

		return devIds;
	}

	@Override
	protected void onDestroy() {
		// Pending revert threads are cancelled before teardown so they post no state changes
		// afterwards.
		clearStateHashTable();
		this.unregisterReceiver(regionClickReceiver);
		this.unregisterReceiver(devStateChangeReceiver);
		super.onDestroy();
	}

	/**
	 * Walks the slots 0..size-1 and cancels the revert for the first slot whose thread targets
	 * this device position. The slot itself is kept.
	 */
	public void delItemInStateHash(int position) {
		for (int i = 0; i < stateHashtable.size(); i++) {
			if (stateHashtable.get(i).pos == position) {
				stateHashtable.get(i).needStateBack = false;
				break;
			}
		}
	}

	/**
	 * Every pending thread is told not to post before the table is emptied. The threads themselves
	 * keep sleeping and then exit.
	 */
	public void clearStateHashTable() {
		for (int i = 0; i < stateHashtable.size(); i++) {
			stateHashtable.get(i).needStateBack = false;
		}
		stateHashtable.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from SceneSetActivity with result 4 triggers a reload; cancelled edits
		// leave the grid unchanged.
		if (requestCode == sceneSetRequest && resultCode == sceneSetResponse) {
			setSceneGrid();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * getItem returns the position itself; callers read data from sceneList directly.
	 */
	class SceneGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return sceneList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SceneViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(RegionControlActivity.this, R.layout.scene_griditem, null);
				// Cells are a third of the screen wide and half of devsGrid's height minus
				// DensityUtil.dip2px(70). For example, a height of 600 with 140 px subtracted
				// gives (600−140)/2 = 230 px.
				convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 3, (devsGridHeight - DensityUtil.dip2px(
						RegionControlActivity.this, 70)) / 2));
				viewHolder = new SceneViewHolder();
				viewHolder.sceneIconIV = (ImageView) convertView.findViewById(R.id.grid_view_image);
				viewHolder.sceneNameTV = (TextView) convertView.findViewById(R.id.grid_view_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SceneViewHolder) convertView.getTag();
			}
			viewHolder.sceneIconIV.setImageResource((Integer) (sceneList.get(position).get("iconId")));
			viewHolder.sceneNameTV.setText((CharSequence) sceneList.get(position).get("sceneName"));
			return convertView;
		}
	}

	static class SceneViewHolder {
		private ImageView sceneIconIV;
		private TextView sceneNameTV;
	}

	static class DevViewHolder {
		private ImageView devIconIV;
		private ImageView devBTState;
		private TextView devNameTV;
	}

	/**
	 * Rebinds touch listeners on every getView call, so a recycled cell never keeps a listener
	 * that belonged to another position.
	 */
	class DevGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return devsList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DevViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(RegionControlActivity.this, R.layout.dev_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 3, (devsGridHeight - DensityUtil.dip2px(
						RegionControlActivity.this, 70)) / 2));
				viewHolder = new DevViewHolder();
				viewHolder.devIconIV = (ImageView) convertView.findViewById(R.id.devPicIV);
				viewHolder.devNameTV = (TextView) convertView.findViewById(R.id.devNameTV);
				viewHolder.devBTState = (ImageView) convertView.findViewById(R.id.devBTStateIV);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DevViewHolder) convertView.getTag();
			}
			// position is copied into final locals so the anonymous listeners can capture it.
			final int i = position;
			final Map<String, Object> devItem = devsList.get(i);
			final int[] iconIds = (int[]) devItem.get("iconIds");
			final String devName = (String) devItem.get("deviceName");
			viewHolder.devIconIV.setImageResource(iconIds[0]);
			viewHolder.devNameTV.setText(devName);
			// Only "0" shows the closed icon; any other state string shows the open icon.
			if (devItem.get("devState").equals("0")) {
				viewHolder.devBTState.setImageResource(R.drawable.dev_close);
			} else {
				viewHolder.devBTState.setImageResource(R.drawable.dev_open);
			}
			// 设备图标点击事件
			final DevViewHolder holder = viewHolder;
			if (devName != null) {
				// Only these five device names get a press-and-double-tap handler; other cells
				// have their icon listener cleared.
				if ((devName.equals("空调")) | (devName.equals("调光灯")) | (devName.equals("背景音乐"))
						| (devName.equals("LED灯")) | (devName.equals("电视机"))) {
					viewHolder.devIconIV.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							boolean isConsumed = false;
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								// Swaps to the pressed icon on touch-down; up or cancel restores
								// the normal icon.
								holder.devIconIV.setImageResource(iconIds[1]);
								isConsumed = true;
							} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
								holder.devIconIV.setImageResource(iconIds[0]);
								// A second release on the same special device within 700 ms
								// broadcasts a request for the special_device layout, carrying the
								// name and the current state, and clears the pending name.
								if (specDevclickName.equals(devName)) {
									sendBroadcast(new Intent("com.ams.newsmarthome.mp.ActivitychangeAction").putExtra("activityId", R.layout.special_device)
											.putExtra("devName", devName).putExtra("devState", (String) devItem.get("devState")));
									specDevclickName = "";
								} else {
									specDevclickName = devName;
									// Background timer for the first tap: if nothing else replaced
									// the pending name after 700 ms, it clears it.
									new Thread() {
										@Override
										public void run() {
											try {
												sleep(700);
												// A later tap on another device keeps its own 700 ms.
												if (specDevclickName.equals(devName))
													specDevclickName = "";
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											super.run();
										}
									}.start();
								}
								isConsumed = true;
							}
							return isConsumed;
						}
					});
				} else {
					viewHolder.devIconIV.setOnTouchListener(null);
				}
			}
			// 开关事件
			viewHolder.devBTState.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The state is re-read from devsList on each event rather than captured at
					// bind time, so down and up see the state current at that moment.
					final String devState = devsList.get(i).get("devState").toString();
					boolean isConsumed = false;
					// The code is built and sent on touch-down from the pre-tap state. If not
					// connected, a broadcast with conmand 2 is sent instead.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						String code = getdeviceBTCode(holder.devNameTV.getText().toString(), devState);
						if (code != null) {
							if (HomeActivity.client.isConnect())
								HomeActivity.client.SendMsg((char) 0x02 + code + (char) 0x03);
							else {
								Intent intent = new Intent();
								intent.setAction("com.ams.newsmarthome.mp.clientComandAction");
								intent.putExtra("conmand", 2);
								sendBroadcast(intent);
							}
						} else {
							Toast.makeText(RegionControlActivity.this, "设备配置错误", 1000).show();
						}
						isConsumed = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						// On release the icon and stored state flip at once, without waiting for a
						// device reply.
						if (devState.equals("0")) {
							holder.devBTState.setImageResource(R.drawable.dev_open);
							devsList.get(i).put("devState", "1");
							if (!HomeActivity.client.isConnect()) {
								// Offline only: schedule a revert to the old state ("0" was stored
								// before, so 0 is restored) after 3 s.
								addOrReplaceStateHash(i, 0);
							}
						} else {
							holder.devBTState.setImageResource(R.drawable.dev_close);
							devsList.get(i).put("devState", "0");
							if (!HomeActivity.client.isConnect()) {
								addOrReplaceStateHash(i, 1);
							}
						}
						isConsumed = true;
					}
					return isConsumed;
				}

				// Keeps at most one revert per device position. An older thread for the same
				// position is cancelled and replaced in its slot, so repeated taps restart the 3 s
				// window.
				private void addOrReplaceStateHash(int pos, int state) {
					for (int k = 0; k < stateHashtable.size(); k++) {
						if (stateHashtable.get(k).pos == pos) {
							stateHashtable.get(k).needStateBack = false;
							StateBackThread thread = new StateBackThread(pos, state);
							thread.start();
							stateHashtable.put(k, thread);
							return;
						}
					}
					StateBackThread thread = new StateBackThread(pos, state);
					thread.start();
					// A new slot number equals the current size, keeping keys contiguous from 0
					// for the index loops.
					stateHashtable.put(stateHashtable.size(), thread);
					return;
				}
			});
			return convertView;
		}
	}

	/**
	 * Reacts only to ReginChangeAction. Reverts from the previous region are cancelled before the
	 * grids are rebuilt, so stale positions are not applied to the new list.
	 */
	private class RegionClickReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ReginChangeAction)) {
				// 释放状态返回线程
				clearStateHashTable();
				// 更新区域UI
				resumeReginUI();
			}
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may update the adapter.
	 */
	private Handler stateBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == BUT_STATE_CHANGE) {
				// arg1 is the device position and arg2 the state to restore, stored back as "0" or
				// "1".
				devsList.get(msg.arg1).put("devState", msg.arg2 + "");
				devAdapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * A one-shot revert timer. needStateBack is written from the UI thread and read once after the
	 * sleep, so clearing it before the 3 s pass stops the post.
	 */
	private class StateBackThread extends Thread {
		private int pos, state;
		private boolean needStateBack = true;

		public StateBackThread(int pos, int state) {
			this.pos = pos;
			this.state = state;
		}

		@Override
		public void run() {
			try {
				// An interrupt only ends the sleep early; the flag check below still decides
				// whether to post.
				sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (needStateBack) {
				if (stateBackHandler != null) {
					Message msg = stateBackHandler.obtainMessage();
					msg.what = BUT_STATE_CHANGE;
					msg.arg1 = pos;
					msg.arg2 = state;
					msg.sendToTarget();
				}
			}
			super.run();
		}
	}

	/**
	 * Applies device states broadcast elsewhere. Only devCatagory 1 is handled, and other
	 * categories are ignored.
	 */
	private class DevStateChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int devCatagory = intent.getIntExtra("devCatagory", 0);
			switch (devCatagory) {
			case BUT_STATE_CHANGE:
				int position = intent.getIntExtra("position", -1);
				// The -1 default and the size check drop broadcasts with no position or with one
				// beyond the current list.
				if (position != -1 && devsList.size() > position) {
					int state = intent.getIntExtra("state", -1);
					if (state == 0) {
						devsList.get(position).put("devState", "0");
						devAdapter.notifyDataSetChanged();
					} else if (state == 1) {
						devsList.get(position).put("devState", "1");
						devAdapter.notifyDataSetChanged();
					}
					// A confirmed state cancels any pending offline revert for that device, even
					// when the state value was neither 0 nor 1.
					delItemInStateHash(position);
				}
				break;
			default:
				break;
			}
		}
	}
}
