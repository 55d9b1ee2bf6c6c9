/*
 * Shows the energy-efficiency layout and registers this activity through
 * ExitApplication.getInstance().addActivity.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.os.Bundle;

import com.obvibex.New.entity.ExitApplication;

public class EnergyEfficiencyActivity extends Activity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.energy_efficiency);
		ExitApplication.getInstance().addActivity(this);
	}
}
