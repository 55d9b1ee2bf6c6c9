/*
 * Plays a frame animation as a splash screen and then shows a login popup centred on the screen.
 * When the launching intent carries isUserChange=true, the animation is skipped and the popup
 * opens once the window gains focus. User names are stored through FileUtil in the
 * "SmartHome"/"users.txt" file. Login accepts only a name already in the file, while create adds
 * the name only when it is not already there. Both paths set the static UserName, start
 * ShowModeActivity, dismiss the popup and finish this activity. A drop-down list, reloaded from
 * the file each time it opens, lets the user pick a stored name or delete one.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvibex.New.util.DensityUtil;
import com.obvibex.New.util.FileUtil;

import java.util.ArrayList;

public class AppOpenActivity extends Activity {
	
	private EditText userET;
	private ImageButton loginIB;
	private ImageButton createIB;
	private ImageButton exitIB;
	private ImageButton userDownIB;
	private PopupWindow loginPW;
	private FrameLayout loginDialogLay;
	private RelativeLayout userLay;
	/**
	 * Set on a successful login or create; CameraSelectActivity uses it as the folder name for its
	 * device file, so it must be set before that screen opens.
	 */
	public static String UserName = "";
	
	private ListView usersLV;
	/**
	 * Filled from the users file by initUserList each time the drop-down opens; the adapter reads
	 * it directly, so it must be loaded before the adapter is attached.
	 */
	private ArrayList<String> usersList;
	/**
	 * True while the user list is shown; toggled by clicking userLay and cleared again when a name
	 * is picked or deleted.
	 */
	private boolean isUserDown = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_open);
		
		// Must run before the animation branch, because both the delayed handler and
		// onWindowFocusChanged use loginPW and loginDialogLay.
		initLoginDialog();
		final AnimationDrawable animDrawable = (AnimationDrawable)(findViewById(R.id.open_animIV).getBackground());
		
		if(!getIntent().getBooleanExtra("isUserChange", false))
		{
			animDrawable.start();
			// show the login dialog once the opening animation has run for two seconds
			new Thread(){
				// This field initializer runs when the anonymous Thread is constructed on the main
				// thread in onCreate, so the Handler is bound to the UI looper and handleMessage
				// may touch views.
				private Handler handler = new Handler(){

					@Override
					public void handleMessage(Message msg) {
						animDrawable.stop();
						// Centres the popup from its pixel size: for example, a 1080 px wide
						// screen and an 840 px wide popup give x = 540 - 420 = 120; y is worked
						// out the same way from the heights.
						loginPW.showAtLocation(loginDialogLay, Gravity.NO_GRAVITY, getWindowManager().getDefaultDisplay().getWidth()/2-loginPW.getWidth()/2, getWindowManager().getDefaultDisplay().getHeight()/2-loginPW.getHeight()/2);
						super.handleMessage(msg);
					}
					
				};
				
				
				public void run()
				{
					try {
						Thread.sleep(2000);
						// If the sleep is interrupted, no message is sent, so the popup is not
						// shown on this path.
						handler.obtainMessage().sendToTarget();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					super.run();
				}
			}.start();
			
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On the user-change path the popup is shown here rather than in onCreate, because a
		// PopupWindow needs the activity window to be attached before showAtLocation can place it.
		if(hasFocus && getIntent().getBooleanExtra("isUserChange", false))
		{
			loginPW.showAtLocation(loginDialogLay, Gravity.NO_GRAVITY, getWindowManager().getDefaultDisplay().getWidth()/2-loginPW.getWidth()/2, getWindowManager().getDefaultDisplay().getHeight()/2-loginPW.getHeight()/2);
		}
	}

	private void initLoginDialog()
	{
		loginDialogLay = (FrameLayout)LayoutInflater.from(this).inflate(R.layout.login_dialog, null);
	    // The size is 280x240 dp converted to pixels; the final true makes the popup focusable, so
	    // its EditText can receive typing.
	    loginPW = new PopupWindow(loginDialogLay, DensityUtil.dip2px(this, 280), DensityUtil.dip2px(this, 240), true);
		loginPW.setAnimationStyle(R.style.redifineloc_pop_anim_style);
		
		loginIB = (ImageButton)loginDialogLay.findViewById(R.id.userloginIB);
		createIB = (ImageButton)loginDialogLay.findViewById(R.id.creatIB);
		exitIB = (ImageButton)loginDialogLay.findViewById(R.id.exitIB);
		userLay = (RelativeLayout)loginDialogLay.findViewById(R.id.userLay);
		userDownIB = (ImageButton)loginDialogLay.findViewById(R.id.user_downIB);
		userET = (EditText)loginDialogLay.findViewById(R.id.userloginET);
		usersLV = (ListView)loginDialogLay.findViewById(R.id.usersLV);
		
		
		setListeners();
	}

	private void setListeners() {
		loginIB.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN claims the gesture so the matching UP or CANCEL is
				// delivered here; DOWN only swaps in the pressed image.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					loginIB.setBackgroundResource(R.drawable.login2);
					return true;
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					loginIB.setBackgroundResource(R.drawable.login1);
					String userName = userET.getEditableText().toString();
					// The name is not trimmed, so only an exactly empty field is rejected; a name
					// made only of spaces goes on to the lookup.
					if(userName.equals(""))
					{
						Toast.makeText(AppOpenActivity.this, "请输入用户名！",2000).show();
					}
					else if(login(userName))
					{
						UserName = userName;
						startActivity( new Intent(AppOpenActivity.this, ShowModeActivity.class));
						// The popup is dismissed before finish so its window does not outlive the
						// activity.
						loginPW.dismiss();
						finish();
					}
					else
					{
						Toast.makeText(AppOpenActivity.this, "未注册用户!",2000).show();
					}
					
					
					return true;
				}
				return false;
			}
		});
		
		createIB.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					createIB.setBackgroundResource(R.drawable.creat2);
					return true;
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					createIB.setBackgroundResource(R.drawable.creat1);

					if(!userET.getEditableText().toString().equals(""))
					{
						ArrayList<String> userNames = new ArrayList<String>();
						
						FileUtil usersFile = new FileUtil("SmartHome","users.txt");
						String tmpUserName = userET.getEditableText().toString();
						userNames = usersFile.readKeysfromSDFile();
						// The duplicate check is an exact, case-sensitive match; returning true
						// still consumes the touch, and nothing is written.
						for(int i = 0; i<userNames.size(); i++)
						{
							if(tmpUserName.equals(userNames.get(i)))
							{
								Toast.makeText(AppOpenActivity.this, "用户名重复!", 2000).show();
								return true;
							}
						}
						
						// The name is stored as both the key and the content, so
						// readKeysfromSDFile returns it for later login lookups.
						usersFile.writeToSDFile(tmpUserName, tmpUserName);
						
						UserName = tmpUserName;
						startActivity( new Intent(AppOpenActivity.this, ShowModeActivity.class));
						loginPW.dismiss();
						finish();
					}
					else
					{
						Toast.makeText(AppOpenActivity.this, "请输入用户名！",2000).show();
					}
					
					return true;
				}
				return false;
			}
		});
		
		exitIB.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					exitIB.setBackgroundResource(R.drawable.exit2);
					return true;
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					exitIB.setBackgroundResource(R.drawable.exit1);
					loginPW.dismiss();
					finish();
					return true;
				}
				return false;
			}
		});
		

		userLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isUserDown)
				{
					userDownIB.setBackgroundResource(R.drawable.user_down);
					isUserDown = true;
					// Reloads the file on every opening, so names created or deleted since the
					// last opening appear.
					resumeLV();
					usersLV.setVisibility(View.VISIBLE);
				}
				else
				{
					userDownIB.setBackgroundResource(R.drawable.user_up);
					isUserDown = false;
					usersLV.setVisibility(View.GONE);
				}
				
			}
			
		});
		
		
	}
	
	/**
	 * Reads the users file again and attaches a new adapter over the fresh list.
	 */
	protected void resumeLV() {
		initUserList();
		setUsersAdapter();
	}

	private void initUserList() {
		FileUtil usersFile = new FileUtil("SmartHome","users.txt");
		usersList = usersFile.readKeysfromSDFile();
	}

	private void setUsersAdapter() {
		UsersLVAdapter usersAdapter = new UsersLVAdapter();
		usersLV.setAdapter(usersAdapter);
	}

	/**
	 * Reads the users file on every call and scans it for an exact match; an empty file yields
	 * false.
	 */
	protected boolean login(String userName) {
		boolean isExist = false;
		FileUtil usersFile = new FileUtil("SmartHome","users.txt");
		ArrayList<String> users = usersFile.readKeysfromSDFile();
		for(int i =0; i < users.size(); i++)
		{
			if(users.get(i).equals(userName))
			{
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	
	/**
	 * Shows usersList one row per name; getCount requires usersList to be non-null, which resumeLV
	 * ensures by loading it before setting the adapter.
	 */
	private class UsersLVAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return usersList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder userItemHolder;
			View userItemlay = convertView;
			// Views and listeners are built only for a fresh row. Recycled rows reuse the holder
			// stored as the tag and only get new text, so the listeners read the row's user from
			// its shown name.
			if(userItemlay == null)
			{
				userItemHolder = new ViewHolder();
				userItemlay = View.inflate(AppOpenActivity.this, R.layout.user_itemlay, null);
				userItemHolder.userNameLay = (LinearLayout) userItemlay.findViewById(R.id.userNameLay);
				userItemHolder.userNameTV = (TextView) userItemlay.findViewById(R.id.userNameTV);
				userItemHolder.userDelIB = (ImageButton) userItemlay.findViewById(R.id.userDelIB);
				userItemHolder.userDelLay = (LinearLayout) userItemlay.findViewById(R.id.userDelLay);
				userItemHolder.userNameLay.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// v is the userNameLay of the tapped row, so its own TextView gives that
						// row's current name, which is copied into the field before the list
						// closes.
						userET.setText(((TextView) v.findViewById(R.id.userNameTV)).getText().toString());
						usersLV.setVisibility(View.GONE);
						userDownIB.setBackgroundResource(R.drawable.user_up);
						isUserDown = false;
						Editable editable = userET.getText();
						// Moves the cursor to the end of the copied name.
						Selection.setSelection(editable, editable.length());
					}
				});
				final ViewHolder holder = userItemHolder;
				userItemHolder.userDelLay.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							holder.userDelIB.setBackgroundResource(R.drawable.user_delete2);
							return true;
						}
						else if( event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_CANCEL )
						{
							holder.userDelIB.setBackgroundResource(R.drawable.user_delete1);
							
							FileUtil usersFile = new FileUtil("SmartHome","users.txt");
							// Deletes by the row's shown text and hides the list without
							// refreshing it; the next opening re-reads the file, so the deleted
							// name disappears then.
							usersFile.deleteContent(holder.userNameTV.getText().toString());
							usersLV.setVisibility(View.GONE);
							userDownIB.setBackgroundResource(R.drawable.user_up);
							isUserDown = false;
							
							return true;
						}
						return false;
					}
				});
			}
			else
			{
				userItemHolder = (ViewHolder) userItemlay.getTag();
			}
			
			// Runs for fresh and recycled rows alike, so each row shows the name at its current
			// position.
			userItemHolder.userNameTV.setText(usersList.get(position));
			userItemlay.setTag(userItemHolder);
			return userItemlay;
		}

	}
	
	
	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder
	{
		private LinearLayout userNameLay,userDelLay;
		private TextView userNameTV;
		private ImageButton userDelIB;
	}
	
	
}
