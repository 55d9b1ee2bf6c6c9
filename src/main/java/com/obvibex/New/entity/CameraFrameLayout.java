/*
 * Inflates the camera_framlay layout into this frame and exposes its children as public fields.
 * These are a plain SurfaceView and a BasicGLSurfaceView for video, an add button, a progress bar
 * and eight arrow images. findViews fills them right after inflation, so they are ready when the
 * constructor returns.
 */
package com.obvibex.New.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.obvibex.New.mp.R;

public class CameraFrameLayout extends FrameLayout {
	
	public SurfaceView hk_surfaceView;
	public BasicGLSurfaceView dh_SurfaceView;
	
	public ImageButton camAddIB;
	public ProgressBar camProgress;

	public ImageView arrow_downIV;
	public ImageView arrow_left_downIV;
	public ImageView arrow_left_upIV;
	public ImageView arrow_leftIV;
	public ImageView arrow_right_downIV;
	public ImageView arrow_right_upIV;
	public ImageView arrow_rightIV;
	public ImageView arrow_upIV;
	
	public CameraFrameLayout(Context context) {
		// Delegates with null attributes, so code-built and XML-inflated instances inflate the
		// same way.
		this(context,null);
	}

	public CameraFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this (true) makes the layout's views children of this frame, which
		// findViews then searches.
		LayoutInflater.from(context).inflate(R.layout.camera_framlay, this, true);
		findViews();
	}
	/**
	 * Each cast throws ClassCastException if the view with that id has another type, and an id
	 * missing from the layout leaves its field null.
	 */
	private void findViews() {
		this.hk_surfaceView=(SurfaceView)this.findViewById(R.id.camera_PlayerSurV);
		this.dh_SurfaceView = (BasicGLSurfaceView)this.findViewById(R.id.dh_surfaceView);
		this.camAddIB=(ImageButton)this.findViewById(R.id.cam_addIB);
		this.camProgress = (ProgressBar)this.findViewById(R.id.camProcess);
		
		this.arrow_downIV = (ImageView)this.findViewById(R.id.arrow_downIV);
		this.arrow_left_downIV = (ImageView)this.findViewById(R.id.arrow_left_downIV);
		this.arrow_left_upIV = (ImageView)this.findViewById(R.id.arrow_left_upIV);
		this.arrow_leftIV = (ImageView)this.findViewById(R.id.arrow_leftIV);
		this.arrow_right_downIV = (ImageView)this.findViewById(R.id.arrow_right_downIV);
		this.arrow_right_upIV = (ImageView)this.findViewById(R.id.arrow_right_upIV);
		this.arrow_rightIV = (ImageView)this.findViewById(R.id.arrow_rightIV);
		this.arrow_upIV = (ImageView)this.findViewById(R.id.arrow_upIV);
	}


}
