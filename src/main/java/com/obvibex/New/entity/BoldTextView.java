/*
 * A TextView whose paint is set to synthetic bold once, in its inflation constructor, so its text
 * draws bold.
 */
package com.obvibex.New.entity;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldTextView extends TextView {

	private TextPaint paint;
	public BoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = super.getPaint();
		paint.setFakeBoldText(true);
	}

}
