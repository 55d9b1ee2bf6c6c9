/*
 * Shows the talkback layout and registers itself with ExitApplication, so that exit finishes it
 * along with the other screens.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.os.Bundle;

import com.obvibex.New.entity.ExitApplication;

/**
 * 安防页的对讲标签
 */
public class TalkBackActivity extends Activity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talkback);
		ExitApplication.getInstance().addActivity(this);
	}
}
