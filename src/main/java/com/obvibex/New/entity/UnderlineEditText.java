/*
 * Text field that draws a 2-pixel coloured line across its full width, at the top of its bottom
 * padding.
 */
package com.obvibex.New.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 带下划线的输入框
 */
public class UnderlineEditText extends EditText {
	private Paint linePaint;

	public UnderlineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint = new Paint();
		linePaint.setColor(Color.rgb(0, 170, 232));
		linePaint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Adding the scroll offsets keeps the line fixed in place on screen while the text content
		// scrolls.
		int y = getHeight() - getPaddingBottom() + getScrollY();
		canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, linePaint);
	}
}
