// Stand-in for the Dahua avplaysdk video view (a camera player SDK): a plain SurfaceView that
// can be placed in layouts and holds the listener it was initialised with. It draws nothing.
package com.mm.android.avplaysdk.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.mm.android.avplaysdk.IViewListener;

public class BasicGLSurfaceView extends SurfaceView {
	private IViewListener listener;

	public BasicGLSurfaceView(Context context) {
		super(context);
	}

	public BasicGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(IViewListener listener) {
		this.listener = listener;
	}

	public void uninit() {
		listener = null;
	}
}
