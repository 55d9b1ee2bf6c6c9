/*
 * A LinearLayout that inflates a seven-checkbox layout and converts between the boxes and a
 * seven-byte array. Index 0 is Monday through index 6 Sunday, with 1 meaning checked and 0
 * unchecked. getChecks writes into the array given to the constructor and returns that same array,
 * so the caller's array changes too; setChecks reads whatever array it is passed.
 */
package com.obvibex.New.entity;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.obvibex.New.mp.R;

/**
 * 布防时间间隔对话框类
 */
public class WeekSetDialog extends LinearLayout {
	
	private CheckBox MondayCB;
	private CheckBox TuesdayCB;
	private CheckBox WednesdayCB;
	private CheckBox ThursdayCB;
	private CheckBox FridayCB;
	private CheckBox SaturdayCB;
	private CheckBox SundayCB;
	
	/**
	 * This initial array is discarded, because the constructor replaces it with the caller's
	 * reference.
	 */
	private byte[] config = new byte[7];
	
	public WeekSetDialog(Context context, byte[] config) {
		super(context);
		this.config = config;
		// Inflation must come before findViews, or every findViewById lookup would return null.
		inflate(context, R.layout.dialog_set_week, this);
		findViews();
	}
	
	private void findViews() {
		MondayCB = (CheckBox) findViewById(R.id.MondayCB);
		TuesdayCB = (CheckBox) findViewById(R.id.TuesdayCB);
		WednesdayCB = (CheckBox) findViewById(R.id.WednesdayCB);
		ThursdayCB = (CheckBox) findViewById(R.id.ThursdayCB);
		FridayCB = (CheckBox) findViewById(R.id.FridayCB);
		SaturdayCB = (CheckBox) findViewById(R.id.SaturdayCB);
		SundayCB = (CheckBox) findViewById(R.id.SundayCB);
	}
	
	/**
	 * Overwrites all seven entries. For example, with only Monday and Friday checked the array
	 * becomes {1,0,0,0,1,0,0}.
	 */
	public byte[] getChecks() {
		if (MondayCB.isChecked()) {
			config[0] = 1;
		} else {
			config[0] = 0;
		}
		if (TuesdayCB.isChecked()) {
			config[1] = 1;
		} else {
			config[1] = 0;
		}
		if (WednesdayCB.isChecked()) {
			config[2] = 1;
		} else {
			config[2] = 0;
		}
		if (ThursdayCB.isChecked()) {
			config[3] = 1;
		} else {
			config[3] = 0;
		}
		if (FridayCB.isChecked()) {
			config[4] = 1;
		} else {
			config[4] = 0;
		}
		if (SaturdayCB.isChecked()) {
			config[5] = 1;
		} else {
			config[5] = 0;
		}
		if (SundayCB.isChecked()) {
			config[6] = 1;
		} else {
			config[6] = 0;
		}
		return config;
	}

	/**
	 * Only an exact 1 checks a box; any other value, such as 2, unchecks it. The array needs at
	 * least seven entries, or indexing throws.
	 */
	public void setChecks(byte[] config) {
		if (config[0] == 1) {
			MondayCB.setChecked(true);
		} else {
			MondayCB.setChecked(false);
		}
		if (config[1] == 1) {
			TuesdayCB.setChecked(true);
		} else {
			TuesdayCB.setChecked(false);
		}
		if (config[2] == 1) {
			WednesdayCB.setChecked(true);
		} else {
			WednesdayCB.setChecked(false);
		}
		if (config[3] == 1) {
			ThursdayCB.setChecked(true);
		} else {
			ThursdayCB.setChecked(false);
		}
		if (config[4] == 1) {
			FridayCB.setChecked(true);
		} else {
			FridayCB.setChecked(false);
		}
		if (config[5] == 1) {
			SaturdayCB.setChecked(true);
		} else {
			SaturdayCB.setChecked(false);
		}
		if (config[6] == 1) {
			SundayCB.setChecked(true);
		} else {
			SundayCB.setChecked(false);
		}
	}
	
}
