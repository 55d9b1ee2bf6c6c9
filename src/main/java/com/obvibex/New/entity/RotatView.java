/*
 * Custom view that draws a bitmap rotated about the view's centre and turns it by the angle the
 * finger sweeps around that centre. onTouchEvent remembers the last touch angle, adds each change
 * into rotateDegree and redraws, and onDraw applies that angle. A press sets the rotating flag
 * and, if a handler is set, sends it message 0; lifting or cancelling clears the flag.
 */
package com.obvibex.New.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 转盘控件：手指拖动时图片绕中心旋转。开始旋转时向处理器发一条消息，
 * 旋转中isRotating为true，getRotateDegree给出0到360度的角度。
 */
public class RotatView extends View {
	private Bitmap rotatBitmap;
	private float rotateDegree = 0f;
	private float lastTouchDegree;
	private boolean rotating = false;
	private Handler degreeDealHandler;

	public RotatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRotatDrawableResource(int id) {
		rotatBitmap = BitmapFactory.decodeResource(getResources(), id);
		invalidate();
	}

	public void setDegreeDealHandler(Handler handler) {
		degreeDealHandler = handler;
	}

	public boolean isRotating() {
		return rotating;
	}

	public float getRotateDegree() {
		return rotateDegree;
	}

	private float touchDegree(MotionEvent event) {
		// atan2 of the offset from the centre gives -180 to 180 degrees, with 0 pointing right;
		// because screen y points down, the angle grows clockwise.
		double degree = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
		return (float) degree;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchDegree = touchDegree(event);
			rotating = true;
			if (degreeDealHandler != null) {
				degreeDealHandler.sendEmptyMessage(0);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			float degree = touchDegree(event);
			// Adds the swept angle and wraps it into [0, 360): at 350 with a sweep of +20, (370 %
			// 360 + 360) % 360 = 10. A move across the atan2 seam, from 179 to -179, counts as
			// -358, which wraps to the same place as +2.
			rotateDegree = ((rotateDegree + degree - lastTouchDegree) % 360 + 360) % 360;
			lastTouchDegree = degree;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			rotating = false;
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (rotatBitmap != null) {
			canvas.save();
			canvas.rotate(rotateDegree, getWidth() / 2f, getHeight() / 2f);
			canvas.drawBitmap(rotatBitmap, (getWidth() - rotatBitmap.getWidth()) / 2f,
					(getHeight() - rotatBitmap.getHeight()) / 2f, null);
			canvas.restore();
		}
	}
}
