/*
 * Lets the user create or edit one scene of a location (its name, icon and device on/off list) and
 * stores it in the per-user locSceneConfig.txt entry keyed by the location name. That entry holds
 * scenes separated by ';'. Each scene is 'name,icon', optionally followed by ':' and
 * comma-separated devices whose first character is the state ('0' or '1') and whose rest is the
 * device name. onCreate reads the location and scene index, and initUI parses the stored scene
 * into fields. Every device add, delete or toggle rewrites the file at once and refreshes
 * devsConfig alongside. Adding devices before a new scene is saved appends a placeholder scene
 * named 无, which saving renames and cancelling or Back removes.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvibex.New.entity.DeviceAddDialog;
import com.obvibex.New.entity.UnderlineEditText;
import com.obvibex.New.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneSetActivity extends Activity {

	/**
	 * Key of this location's entry in the config file, and the prefix of the screen title.
	 */
	private String locName = "";
	private String sceneName = "";
	private String sceneIcon = "";
	private LinearLayout sceneDevsContainer;
	private String[] sceneIconNames;
	/**
	 * State-prefixed device entries of the scene being edited, such as "1Lamp". It stays null
	 * until initUI or an add finds devices, and it holds one empty string when the scene has none.
	 */
	private String[] devsConfig = null;
	/**
	 * True when pos lies at or past the stored scene count, meaning this screen creates a scene.
	 * It selects the duplicate check, the placeholder handling and the cleanup on cancel or Back.
	 */
	private boolean addScene = false;
	private TextView settedlocNameTV;
	private Spinner sceneIconsSP;
	private ImageView sceneAddDevIV, sceneCancelIV, sceneEnsureIV;
	private UnderlineEditText sceneNameET;

	// 添加设备的dialog
	private Dialog devsDialog;
	private TextView dialog_DevicesCancelTV, dialog_DevicesEnsureTV;
	private DeviceAddDialog deviceAddlay;

	private ScrollView sceneDevsSV;
	/**
	 * Index of the edited scene in the ';'-separated list; it is -1 when the intent carries no
	 * "pos" extra.
	 */
	private int pos;// 情景的位置
	/**
	 * Result code set only after a successful save; cancel and Back finish without setting it.
	 */
	private final int sceneSetResponse = 4;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_set);
		Intent intent = this.getIntent();
		locName = intent.getStringExtra("locName");
		pos = intent.getIntExtra("pos", -1);
		initActivity();

	}

	/**
	 * findViews must run first. initSceneSP must run before initUI, which reads sceneIconNames and
	 * selects a spinner row. initUI fills devsConfig, which initSceneDevsContainer then draws.
	 */
	private void initActivity() {
		findViews();
		initSceneSP();
		initUI();
		initSceneDevsContainer();
		setListeners();
	}

	private void initUI() {
		settedlocNameTV.setText(locName + "情景设置");
		FileUtil locSceneConfigFile = new FileUtil(AppOpenActivity.UserName,
				"locSceneConfig.txt");
		String config = locSceneConfigFile.readContentFromSDFile(locName);
		if (config != null) {
			String[] scenes = config.split(";");
			// An index inside the list means an existing scene is edited; otherwise a new one is
			// being added.
			if (pos < scenes.length) {
				String[] sceneParts = scenes[pos].split(":");
				if (sceneParts.length >= 1) {
					// 获得情景名---部分情景可能没有设置情景图标
					String[] nameAndIcon = sceneParts[0].split(",");
					sceneName = nameAndIcon[0];
					sceneNameET.setText(sceneName);
					if (nameAndIcon.length == 2){
						sceneIcon = nameAndIcon[1];
						// 根据情景设置情景图片
						for (int i = 0; i < sceneIconNames.length; i++) {
							// Stored icons are resource names without their first character, so a
							// resource "ab3" matches a stored "b3".
							if (sceneIcon.equals(sceneIconNames[i].substring(1))) {
								sceneIconsSP.setSelection(i);
								break;
							}
						}
					}
					// 获得设备状态
					if (sceneParts.length == 2) {
						devsConfig = sceneParts[1].split(",");
					}
				}

			} else {
				// These defaults are what addDevsToFile writes if it later rebuilds this scene
				// from the fields.
				addScene = true;
				sceneName = "无";
				sceneIcon = "ss1";
			}

		} else {
			addScene = true;
			sceneName = "无";
			sceneIcon = "ss1";
		}
	}

	/**
	 * 根据设备配置显示情景中的设备列表
	 */
	private void initSceneDevsContainer() {
		// Rebuilds every row from scratch, so the index each listener captures always matches the
		// current devsConfig. It is called again after each delete, toggle or add.
		if (devsConfig != null) {
			sceneDevsContainer.removeAllViews();
			// Splitting an empty device list yields [""], which is treated here as no devices.
			if (!(devsConfig[0].equals(""))) {
				for (int i = 0; i < devsConfig.length; i++) {
					final int devPos = i;
					LinearLayout dev_itemlay = (LinearLayout) getLayoutInflater()
							.inflate(R.layout.timer_dev_item, null);
					final TextView devTV = (TextView) dev_itemlay
							.findViewById(R.id.devTV);
					final ImageView devStateIV = (ImageView) dev_itemlay
							.findViewById(R.id.devStateIV);
					final ImageView devDelIV = (ImageView) dev_itemlay
							.findViewById(R.id.devDelIV);
					// The row shows the name without its state character, and the first character
					// picks the open or closed image.
					devTV.setText(devsConfig[i].substring(1));
					if (devsConfig[i].substring(0, 1).equals("0")) {
						devStateIV.setImageResource(R.drawable.timer_dev_close);
						devStateIV.setTag("0");
					} else {
						devStateIV.setImageResource(R.drawable.timer_dev_open);
						devStateIV.setTag("1");
					}
					// Deletion happens on the press itself: the file and devsConfig are rewritten,
					// then all rows are rebuilt.
					devDelIV.setOnTouchListener(new OnTouchListener() {

						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								devDelIV.setImageResource(R.drawable.delete_dev_item2);
								deleteDevFromFile(devPos);
								initSceneDevsContainer();
								return true;
							} else if (event.getAction() == MotionEvent.ACTION_UP
									|| event.getAction() == MotionEvent.ACTION_CANCEL) {
								devDelIV.setImageResource(R.drawable.delete_dev_item);
								return true;
							} else {
								return false;
							}
						}
					});
					// The view tag mirrors the state character. A toggle updates the tag, the
					// array entry and the file, then redraws.
					devStateIV.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							if (devStateIV.getTag().equals("0")) {
								devStateIV
										.setImageResource(R.drawable.timer_dev_open);
								devStateIV.setTag("1");
								devsConfig[devPos] = "1" + devsConfig[devPos].substring(1);
								changeDevConfig(devPos, "1");
							} else {
								devStateIV
										.setImageResource(R.drawable.timer_dev_close);
								devStateIV.setTag("0");
								devsConfig[devPos] = "0" + devsConfig[devPos].substring(1);
								changeDevConfig(devPos, "0");
							}
							initSceneDevsContainer();
						}
					});
					sceneDevsContainer.addView(dev_itemlay);
				}
			}
		}
	}

	/**
	 * Rewrites only scene pos, replacing the state character of device devpos. For example,
	 * "Home,s2:1Lamp,0Fan" with devpos 1 and "1" becomes "Home,s2:1Lamp,1Fan".
	 */
	protected void changeDevConfig(int devpos, String butState) {

		FileUtil locSceneConfigFile = new FileUtil(AppOpenActivity.UserName,
				"locSceneConfig.txt");
		// 获得配置文件中的所有情景
		String[] scenes = locSceneConfigFile.readContentFromSDFile(locName)
				.split(";");
		String config = "";
		for (int i = 0; i < scenes.length; i++) {
			if (pos != i) {
				config = config + scenes[i] + ";";
			} else {
				String[] sceneParts = scenes[i].split(":");
				config = config + sceneParts[0];
				// A scene without a ':' part is copied unchanged apart from its ';'.
				if (sceneParts.length == 2) {
					config = config + ":";
					String[] devices = sceneParts[1].split(",");
					for (int j = 0; j < devices.length; j++) {
						if (j != devpos) {
							config = config + devices[j] + ",";
						} else {
							config = config + butState
									+ devices[j].substring(1) + ",";
						}
					}
					// Drops the comma left after the last device.
					config = config.substring(0, config.length() - 1);
				}
				config = config + ";";
			}
		}
		// Drops the ';' left after the last scene.
		if (config.length() > 0) {
			config = config.substring(0, config.length() - 1);
		}
		// 更新文件
		locSceneConfigFile.writeToUpdateKeyname(locName, locName, config);

	}

	private void setListeners() {

		// All three image buttons show a pressed image on ACTION_DOWN and act on ACTION_UP or
		// ACTION_CANCEL.
		sceneAddDevIV.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sceneAddDevIV.setImageResource(R.drawable.scene_adddev2);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					sceneAddDevIV.setImageResource(R.drawable.scene_adddev1);
					// Resets the picker's device list before the dialog is shown.
					deviceAddlay.resumeDevicesLV();
					devsDialog.show();
					return true;
				} else {
					return false;
				}
			}
		});
		sceneCancelIV.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sceneCancelIV.setImageResource(R.drawable.scene_cancel2);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					sceneCancelIV.setImageResource(R.drawable.scene_cancel1);
					// Only add mode can have left a placeholder scene in the file.
					if (addScene) {
						deleteTmpSceneInFile();
					}
					finish();
					return true;
				} else {
					return false;
				}
			}
		});
		sceneEnsureIV.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sceneEnsureIV.setImageResource(R.drawable.scene_ensure2);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					sceneEnsureIV.setImageResource(R.drawable.scene_ensure1);
					// On a failed validation the screen stays open, because the check has already
					// shown a toast.
					if (checkSceneNameAndSave()) {
						SceneSetActivity.this.setResult(sceneSetResponse);
						finish();
					}
					return true;
				} else {
					return false;
				}
			}
		});

		dialog_DevicesCancelTV.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dialog_DevicesCancelTV
							.setBackgroundColor(Color.GREEN);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					dialog_DevicesCancelTV
							.setBackgroundColor(Color.TRANSPARENT);
					devsDialog.cancel();
					return true;
				} else {
					return false;
				}
			}
		});
		dialog_DevicesEnsureTV.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dialog_DevicesEnsureTV
							.setBackgroundColor(Color.GREEN);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					dialog_DevicesEnsureTV
							.setBackgroundColor(Color.TRANSPARENT);

					// 添加
					addDevsToFile();
					initSceneDevsContainer();
					devsDialog.cancel();
					// The scroll is posted so it runs after the new rows are laid out and reaches
					// the real bottom.
					sceneDevsSV.post(new Runnable() {

						public void run() {
							sceneDevsSV.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * 检验用户输入的情景名并保存
	 */
	protected boolean checkSceneNameAndSave() {
		// This local shadows the field of the same name and holds the text the user typed.
		String sceneName = sceneNameET.getEditableText().toString();
		if (sceneName.equals("")) {
			Toast.makeText(this, "请输入情景名称", 1500).show();
			return false;
		} else if (sceneName.equals("无")) {
			Toast.makeText(this, "情景名称不能为无", 1500).show();
			return false;
		} else {
			FileUtil locSceneConfigFile = new FileUtil(AppOpenActivity.UserName,
					"locSceneConfig.txt");
			String config = locSceneConfigFile.readContentFromSDFile(locName);
			if (config != null) {
				if (!config.equals("")) {
					String[] scenes = config.split(";");
					// 保存该用户的所有情景名
					ArrayList<String> sceneNameArr = new ArrayList<String>();
					for (int i = 0; i < scenes.length; i++) {
						String[] sceneParts = scenes[i].split(":");
						// Only the name before ',' is compared, since older scenes may lack an
						// icon part.
						sceneNameArr.add(sceneParts[0].split(",")[0]);// 可能在之前的情景设置时没有设置情景图标
					}
					if (addScene) {
						boolean duplicate = false;// 情景名重复标识
						for (int i = 0; i < sceneNameArr.size(); i++) {
							if (sceneName.equals(sceneNameArr.get(i))) {
								duplicate = true;
								break;
							}
						}

						if (duplicate) {
							Toast.makeText(this, "情景名称重复", 1500).show();
							return false;
						} else {
							// 判断之前添加设备时是否已生成默认的"无"情景
							if (sceneNameArr.get(sceneNameArr.size() - 1)
									.equals("无")) {
								config = "";
								for (int i = 0; i < scenes.length - 1; i++) {
									config = config + scenes[i] + ";";
								}
								String[] sceneParts = scenes[scenes.length - 1].split(":");
								// 添加时有设备的情形
								if (sceneParts.length == 2) {
									// The icon is taken from the spinner row and stored without
									// its first character.
									config = config + sceneName + ","+sceneIconNames[sceneIconsSP.getSelectedItemPosition()].substring(1)
											+ ":" + sceneParts[1];
								} else {
									config = config + sceneName + ","+sceneIconNames[sceneIconsSP.getSelectedItemPosition()].substring(1);
								}
								// 更新文件,此时locName为键名
								locSceneConfigFile.writeToUpdateKeyname(locName,
										locName, config);
							} else {
								// No placeholder exists, so the new device-less scene is appended
								// after the existing ones.
								config = config + ";"+ sceneName + ","+sceneIconNames[sceneIconsSP.getSelectedItemPosition()].substring(1);
								// 更新文件,此时locName为键名
								locSceneConfigFile.writeToUpdateKeyname(locName,
										locName, config);
							}
							return true;
						}
					} else {// 更新操作
						boolean duplicate = false;// 情景名重复标识
						for (int i = 0; i < sceneNameArr.size(); i++) {
							// When updating, the edited scene's own name is skipped.
							if (i == pos) {
								continue;
							}
							if (sceneName.equals(sceneNameArr.get(i))) {
								duplicate = true;
								break;
							}
						}

						if (duplicate) {
							Toast.makeText(this, "情景名称重复", 1500).show();
							return false;
						} else {
							config = "";
							for (int i = 0; i < scenes.length; i++) {
								if (i != pos) {
									config = config + scenes[i] + ";";
								} else {
									// The edited scene receives the new name and icon but keeps
									// its device part.
									String[] sceneParts = scenes[pos].split(":");
									if (sceneParts.length == 2) {
										config = config + sceneName + ","+sceneIconNames[sceneIconsSP.getSelectedItemPosition()].substring(1)
												+ ":" + sceneParts[1] + ";";
									} else {
										config = config + sceneName +","+sceneIconNames[sceneIconsSP.getSelectedItemPosition()].substring(1)+ ";";
									}

								}
							}

							// Removes the trailing ';' added after the final scene.
							if (config.length() > 0) {
								config = config
										.substring(0, config.length() - 1);
							}
							// 更新配置文件
							locSceneConfigFile.writeToUpdateKeyname(locName,
									locName, config);
							return true;
						}
					}

				} else {
					// 配置文件中没有情景名称
					locSceneConfigFile.writeToUpdateKeyname(locName, locName,
							(sceneName+","+sceneIconNames[sceneIconsSP.getSelectedItemPosition()].substring(1)));
					return true;
				}
			} else {
				// 表示该用户没有在情景配置文件生成项，未设置情景
				locSceneConfigFile.writeToSDFile(locName, (sceneName+","+sceneIconNames[sceneIconsSP.getSelectedItemPosition()].substring(1)));
				return true;
			}
		}
	}

	/**
	 * 如果用户没有保存，那么删除配置文件中临时生成的"无"情景
	 */
	protected void deleteTmpSceneInFile() {
		FileUtil locSceneConfigFile = new FileUtil(AppOpenActivity.UserName,
				"locSceneConfig.txt");
		String config = locSceneConfigFile.readContentFromSDFile(locName);
		if (config != null && !config.equals("")) {
			String[] scenes = config.split(";");
			if ((scenes[scenes.length - 1].split(":")[0]).split(",")[0].equals("无")) {// 可能之前没有情景图标
				config = "";
				for (int i = 0; i < scenes.length - 1; i++) {
					config = config + scenes[i] + ";";
				}
				if (config.length() > 0) {
					config = config.substring(0, config.length() - 1);
				}
				locSceneConfigFile.writeToUpdateKeyname(locName, locName,
						config);
			}
		}
	}

	/**
	 * 从情景配置中删除设备
	 */
	protected void deleteDevFromFile(int devPos) {
		FileUtil sceneConfigFile = new FileUtil(AppOpenActivity.UserName,
				"locSceneConfig.txt");
		// 获得配置文件中的所有情景
		String[] scenes = sceneConfigFile.readContentFromSDFile(locName)
				.split(";");
		String config = "";
		for (int i = 0; i < scenes.length; i++) {
			if (i != pos) {
				config = config + scenes[i] + ";";
			} else {
				String devConfig = "";
				String[] sceneParts = scenes[i].split(":");
				config = config + sceneParts[0];
				if (sceneParts.length == 2) {
					String[] devices = sceneParts[1].split(",");
					config = config + ":";
					for (int j = 0; j < devices.length; j++) {
						if (j != devPos) {
							config = config + devices[j] + ",";
							devConfig = devConfig + devices[j] + ",";
						}
					}
					// Trims the trailing comma. If no device remains, it trims the ':' instead, so
					// "A,s1:1L" minus its only device becomes "A,s1".
					config = config.substring(0, config.length() - 1);
					if (devConfig.length() > 0) {
						devConfig = devConfig.substring(0,
								devConfig.length() - 1);
					}
				}
				// An empty device list becomes [""], which initSceneDevsContainer shows as no
				// rows.
				devsConfig = devConfig.split(",");
				config = config + ";";
			}
		}
		config = config.substring(0, config.length() - 1);
		// 更新文件
		sceneConfigFile.writeToUpdateKeyname(locName, locName, config);

	}

	/**
	 * 添加时保存设备
	 */
	protected void addDevsToFile() {
		String addDevConfig = deviceAddlay.getAddedDevs();
		// Null means nothing was picked, and the file is left untouched.
		if (addDevConfig != null) {
			String[] addDevices = addDevConfig.split(",");
			FileUtil sceneConfigFile = new FileUtil(AppOpenActivity.UserName,
					"locSceneConfig.txt");
			// 获取文件中所有的情景信息
			String config = sceneConfigFile.readContentFromSDFile(locName);

			if (config != null) {

				// 已经有情景信息
				if (!config.equals("")) {
					String[] scenes = config.split(";");
					config = "";
					// 已经设置过情景
					if (pos < scenes.length) {
						String[] sceneConfig = scenes[pos].split(":");
						for (int i = 0; i < scenes.length; i++) {
							if (i != pos) {
								config = config + scenes[i] + ";";
							} else {
								String devConfig = "";
								// Name and icon come from the fields set by initUI, not from the
								// stored scene.
								config = config + sceneName +","+sceneIcon+ ":";
								if (sceneConfig.length == 2) {
									// 该情景设备配置中有设备
									String[] currentDevices = sceneConfig[1]
											.split(",");
									config = config + sceneConfig[1];
									devConfig = sceneConfig[1];
									for (int j = 0; j < addDevices.length; j++) {
										// Devices are matched by name, ignoring the state
										// character. An already present device is replaced by the
										// marker "0" so it is not appended twice.
										for (int j2 = 0; j2 < currentDevices.length; j2++) {
											if (addDevices[j].substring(1)
													.equals(currentDevices[j2]
															.substring(1))) {
												addDevices[j] = "0";
												break;
											}
										}
										if (!addDevices[j].equals("0")) {
											config = config + ","+addDevices[j];
											devConfig = devConfig + ","+addDevices[j];
										}
									}
									config = config + ";";
								} else if (sceneConfig.length == 1) {
									// 该情景设备配置中没有设备
									config = config + addDevConfig + ";";
									devConfig = addDevConfig;
								}
								// Keeps devsConfig equal to the device part just written for this
								// scene.
								devsConfig = devConfig.split(",");
							}
						}
						if (config.length() > 0) {
							config = config.substring(0, config.length() - 1);
						}
						sceneConfigFile.writeToUpdateKeyname(locName, locName,
								config);
					} else { // 没有设置过情景
						// The stored value is read again because config was cleared when the
						// scenes were split.
						config = sceneConfigFile.readContentFromSDFile(locName);
						// The placeholder is appended as the new last scene, where
						// checkSceneNameAndSave and deleteTmpSceneInFile look for it.
						config = config + ";"+ "无,"+"s1:" + addDevConfig;
						sceneConfigFile.writeToUpdateKeyname(locName, locName,
								config);
						devsConfig = addDevConfig.split(",");
					}
				} else {
					// 不存在情景信息
					config = "";
					config = config + "无,"+"s1:" + addDevConfig;
					// 更新文件
					sceneConfigFile.writeToUpdateKeyname(locName, locName,
							config);
					devsConfig = addDevConfig.split(",");
				}
			} else {
				System.out.println("无情景配置进行添加2");
				// 表示该用户的情景配置文件中没有该项
				config = "";
				config = config + "无,"+"s1:" + addDevConfig;
				// 向文件中写情景信息
				sceneConfigFile.writeToSDFile(locName, config);
				devsConfig = addDevConfig.split(",");
			}

		}
	}

	private void initSceneSP() {
		// 获得情景图片资源名称
		sceneIconNames = getResources().getStringArray(R.array.scene_picnames);
		setSceneSP(sceneIconsSP, sceneIconNames);
	}

	/**
	 * Maps each icon name to its drawable id through getIdentifier and binds the ids to the
	 * spinner_image view of each row.
	 */
	private void setSceneSP(Spinner sceneIconsSP, String[] sceneIconNames) {
		Resources res = getResources();
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < sceneIconNames.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put(
					"image",
					res.getIdentifier(sceneIconNames[i], "drawable",
							getPackageName()));
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.spinner_item, new String[] { "image" },
				new int[] { R.id.spinner_image });
		sceneIconsSP.setAdapter(simpleAdapter);
	}

	private void findViews() {
		settedlocNameTV = (TextView) findViewById(R.id.setedLocNameTV);
		sceneIconsSP = (Spinner) findViewById(R.id.scenepicSP);
		sceneNameET = (UnderlineEditText) findViewById(R.id.sceneNameET);
		sceneAddDevIV = (ImageView) findViewById(R.id.sceneAddDevIV);
		sceneCancelIV = (ImageView) findViewById(R.id.sceneCancelIV);
		sceneEnsureIV = (ImageView) findViewById(R.id.sceneEnsureIV);
		sceneDevsContainer = (LinearLayout) findViewById(R.id.scenedevsContainlay);

		sceneDevsSV = (ScrollView) findViewById(R.id.scene_devs_SV);
		// The device picker is built once and reused. Its cancel and ensure texts are looked up
		// inside it for setListeners.
		devsDialog = new Dialog(this, R.style.FullScreenDialog);
		deviceAddlay = new DeviceAddDialog(SceneSetActivity.this);
		devsDialog.setContentView(deviceAddlay);
		dialog_DevicesCancelTV = (TextView) deviceAddlay
				.findViewById(R.id.dialog_device_cancelTV);
		dialog_DevicesEnsureTV = (TextView) deviceAddlay
				.findViewById(R.id.dialog_device_ensureTV);
	}

	/**
	 * Back in add mode removes any placeholder scene before the default handling finishes the
	 * screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (addScene) {
				deleteTmpSceneInFile();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
