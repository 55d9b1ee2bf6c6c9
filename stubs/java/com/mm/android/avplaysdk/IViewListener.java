// Stand-in for the Dahua avplaysdk view listener (a camera player SDK).
package com.mm.android.avplaysdk;

import android.view.SurfaceView;

public interface IViewListener {
	void onViewMessage(int message, SurfaceView view, int param);
}
