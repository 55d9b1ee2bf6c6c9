/*
 * A screen that lets the user rename eight defense areas and pick one of several alarm-mode icon
 * buttons. The names load from the default SharedPreferences under keys "defense_area1" to
 * "defense_area8". A name is saved whenever its field loses focus, and touching the surrounding
 * layout pulls focus away so that save fires. Each icon swaps images on press and on release. The
 * static btPos records which of the six selectable buttons (1–6) was last released; it restores
 * that icon's highlighted image when the screen is built again and resets it on the next press.
 * The disarming button never changes btPos.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvibex.New.entity.ExitApplication;
import com.obvibex.New.util.DensityUtil;

/**
 * 报警活动布防撤防
 */
public class AlarmActivity extends Activity implements View.OnFocusChangeListener, View.OnTouchListener {
	
	private SharedPreferences preferences = null;
	/**
	 * Created once in initActivity and reused for every save in onFocusChange.
	 */
	private SharedPreferences.Editor editor = null;
	
	private ImageView atHomeIV;
	private ImageView leaveHomeIV;
	private ImageView fireIV;
	private ImageView emergencyIV;
	private ImageView sirenIV;
	private ImageView medicalIV;
	private ImageView disarmingIV;
	
	/**
	 * A value of -1 means no button has been selected yet. It is static, so it outlives a single
	 * instance of this activity within the process.
	 */
	public static int btPos = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm);
		
		ExitApplication.getInstance().addActivity(this);
		
		initActivity();
	}
	
	private void initActivity() {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();
		// initEditTV reads preferences, so it must run after the two assignments above.
		initEditTV();
		initDefenseBts();
	}

	/**
	 * 根据手机分辨率初始化按钮大小
	 */
	private void initDefenseBts() {
		LinearLayout guardBtsLay = (LinearLayout) findViewById(R.id.guardBtsLay);
		int heightpx = getWindowManager().getDefaultDisplay().getHeight();
		// The buttons get 2/5 of the screen height left after subtracting DensityUtil.dip2px(this,
		// 190); initEditTV gives the other 3/5 to the text fields. For example, if dip2px returns
		// 570 on a 1920-pixel-high screen, this gives (1920-570)*2/5 = 540 pixels, and the fields
		// get 810.
		guardBtsLay.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (heightpx - DensityUtil.dip2px(this, 190)) * 2 / 5));
		atHomeIV = (ImageView) findViewById(R.id.at_homeIV);
		leaveHomeIV = (ImageView) findViewById(R.id.leave_homeIV);
		fireIV = (ImageView) findViewById(R.id.fireIV);
		emergencyIV = (ImageView) findViewById(R.id.emergencyIV);
		sirenIV = (ImageView) findViewById(R.id.sirenIV);
		medicalIV = (ImageView) findViewById(R.id.medicalIV);
		disarmingIV = (ImageView) findViewById(R.id.disarmingIV);
		atHomeIV.setOnTouchListener(this);
		leaveHomeIV.setOnTouchListener(this);
		fireIV.setOnTouchListener(this);
		emergencyIV.setOnTouchListener(this);
		sirenIV.setOnTouchListener(this);
		medicalIV.setOnTouchListener(this);
		disarmingIV.setOnTouchListener(this);
		//切换活动后当前按钮初始状态
		switch (btPos) {
		case 1:
			atHomeIV.setImageResource(R.drawable.at_home2);
			break;
		case 2:
			leaveHomeIV.setImageResource(R.drawable.leave_home2);
			break;
		case 3:
			fireIV.setImageResource(R.drawable.fire2);
			break;
		case 4:
			emergencyIV.setImageResource(R.drawable.emergency2);
			break;
		case 5:
			sirenIV.setImageResource(R.drawable.siren2);
			break;
		case 6:
			medicalIV.setImageResource(R.drawable.medical2);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据手机分辨率初始化文本编辑框大小，加载设置的文本内容
	 */
	private void initEditTV() {
		LinearLayout defenseETLay = (LinearLayout) findViewById(R.id.defenseETLay);
		int heightpx = getWindowManager().getDefaultDisplay().getHeight();
		defenseETLay.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (heightpx - DensityUtil.dip2px(this, 190)) * 3 / 5));
		EditText defense_area1ET = (EditText) findViewById(R.id.defense_area1ET);
		EditText defense_area2ET = (EditText) findViewById(R.id.defense_area2ET);
		EditText defense_area3ET = (EditText) findViewById(R.id.defense_area3ET);
		EditText defense_area4ET = (EditText) findViewById(R.id.defense_area4ET);
		EditText defense_area5ET = (EditText) findViewById(R.id.defense_area5ET);
		EditText defense_area6ET = (EditText) findViewById(R.id.defense_area6ET);
		EditText defense_area7ET = (EditText) findViewById(R.id.defense_area7ET);
		EditText defense_area8ET = (EditText) findViewById(R.id.defense_area8ET);
		//设置文本编辑框序号，用于保存
		defense_area1ET.setTag(1);
		defense_area2ET.setTag(2);
		defense_area3ET.setTag(3);
		defense_area4ET.setTag(4);
		defense_area5ET.setTag(5);
		defense_area6ET.setTag(6);
		defense_area7ET.setTag(7);
		defense_area8ET.setTag(8);
		defense_area1ET.setOnFocusChangeListener(this);
		defense_area2ET.setOnFocusChangeListener(this);
		defense_area3ET.setOnFocusChangeListener(this);
		defense_area4ET.setOnFocusChangeListener(this);
		defense_area5ET.setOnFocusChangeListener(this);
		defense_area6ET.setOnFocusChangeListener(this);
		defense_area7ET.setOnFocusChangeListener(this);
		defense_area8ET.setOnFocusChangeListener(this);
		// The default name is shown until the user saves one for that area.
		defense_area1ET.setText(preferences.getString("defense_area1", "防区1"));
		defense_area2ET.setText(preferences.getString("defense_area2", "防区2"));
		defense_area3ET.setText(preferences.getString("defense_area3", "防区3"));
		defense_area4ET.setText(preferences.getString("defense_area4", "防区4"));
		defense_area5ET.setText(preferences.getString("defense_area5", "防区5"));
		defense_area6ET.setText(preferences.getString("defense_area6", "防区6"));
		defense_area7ET.setText(preferences.getString("defense_area7", "防区7"));
		defense_area8ET.setText(preferences.getString("defense_area8", "防区8"));
		//触摸布局时取走文本编辑框焦点，以触发保存
		final LinearLayout defenseETlay = (LinearLayout) findViewById(R.id.defenseETLay);
		defenseETlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The layout must be focusable in touch mode for requestFocus to take focus from
				// an EditText, which triggers onFocusChange with hasFocus false. Returning false
				// leaves the touch unconsumed.
				defenseETlay.setFocusable(true);
				defenseETlay.setFocusableInTouchMode(true);
				defenseETlay.requestFocus();
				return false;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Touch手势匹配图标的切换与填装
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true on ACTION_DOWN is what makes the view receive the later UP or CANCEL. On
		// DOWN a button shows its pressed image and the previously selected icon is reverted. On
		// UP or CANCEL it shows its selected image and records its number in btPos.
		switch (v.getId()) {
		case R.id.at_homeIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				atHomeIV.setImageResource(R.drawable.at_home_down);
				// Reverts whichever icon btPos currently names, before btPos is updated on
				// release.
				resetBtIcon();
				return true;
			} else if ((event.getAction() == MotionEvent.ACTION_UP) | (event.getAction() == MotionEvent.ACTION_CANCEL)) {
				atHomeIV.setImageResource(R.drawable.at_home2);
				btPos = 1;
				return true;
			}
			break;
		case R.id.leave_homeIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				leaveHomeIV.setImageResource(R.drawable.leave_home_down);
				resetBtIcon();
				return true;
			} else if ((event.getAction() == MotionEvent.ACTION_UP) | (event.getAction() == MotionEvent.ACTION_CANCEL)) {
				leaveHomeIV.setImageResource(R.drawable.leave_home2);
				btPos = 2;
				return true;
			}
			break;
		case R.id.fireIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				fireIV.setImageResource(R.drawable.fire_down);
				resetBtIcon();
				return true;
			} else if ((event.getAction() == MotionEvent.ACTION_UP) | (event.getAction() == MotionEvent.ACTION_CANCEL)) {
				fireIV.setImageResource(R.drawable.fire2);
				btPos = 3;
				return true;
			}
			break;
		case R.id.emergencyIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				emergencyIV.setImageResource(R.drawable.emergency_down);
				resetBtIcon();
				return true;
			} else if ((event.getAction() == MotionEvent.ACTION_UP) | (event.getAction() == MotionEvent.ACTION_CANCEL)) {
				emergencyIV.setImageResource(R.drawable.emergency2);
				btPos = 4;
				return true;
			}
			break;
		case R.id.sirenIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sirenIV.setImageResource(R.drawable.siren_down);
				resetBtIcon();
				return true;
			} else if ((event.getAction() == MotionEvent.ACTION_UP) | (event.getAction() == MotionEvent.ACTION_CANCEL)) {
				sirenIV.setImageResource(R.drawable.siren2);
				btPos = 5;
				return true;
			}
			break;
		case R.id.medicalIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				medicalIV.setImageResource(R.drawable.medical_down);
				resetBtIcon();
				return true;
			} else if ((event.getAction() == MotionEvent.ACTION_UP) | (event.getAction() == MotionEvent.ACTION_CANCEL)) {
				medicalIV.setImageResource(R.drawable.medical2);
				btPos = 6;
				return true;
			}
			break;
		case R.id.disarmingIV:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				disarmingIV.setImageResource(R.drawable.disarming_down);
				resetBtIcon();
				return true;
			} else if ((event.getAction() == MotionEvent.ACTION_UP) | (event.getAction() == MotionEvent.ACTION_CANCEL)) {
				// Disarming goes back to its normal image and leaves btPos unchanged.
				disarmingIV.setImageResource(R.drawable.disarming1);
				return true;
			}
			break;
		}
		// ACTION_MOVE and other actions, and views with any other id, fall through to false.
		return false;
	}

	/**
	 * 按钮默认的原始Icon
	 */
	private void resetBtIcon(){
		// Sets the unselected "1" image for the button numbered by btPos; -1 matches no case and
		// does nothing.
		switch (btPos) {
		case 1:
			atHomeIV.setImageResource(R.drawable.at_home1);
			break;
		case 2:
			leaveHomeIV.setImageResource(R.drawable.leave_home1);
			break;
		case 3:
			fireIV.setImageResource(R.drawable.fire1);
			break;
		case 4:
			emergencyIV.setImageResource(R.drawable.emergency1);
			break;
		case 5:
			sirenIV.setImageResource(R.drawable.siren1);
			break;
		case 6:
			medicalIV.setImageResource(R.drawable.medical1);
			break;
		}
	}

	/**
	 * 文本编辑框设置与保存
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Saving happens only when a field loses focus, not on each keystroke.
		if (!hasFocus) {//失去焦点
			EditText temET = (EditText) v;
			// Every field registered in initEditTV has an Integer tag, so this cast relies on only
			// those fields using this listener.
			int id = (Integer) v.getTag();
			// Guards the key range, so only "defense_area1" to "defense_area8" are ever written.
			if (id >= 1 && id <= 8) {
				editor.putString("defense_area" + id, temET.getText().toString());
				// commit writes synchronously, so the saved name is in place before initEditTV can
				// read it again.
				editor.commit();
			}
		}
	}

}
