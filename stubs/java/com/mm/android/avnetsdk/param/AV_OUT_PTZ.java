// Stand-in for the Dahua AVNetSDK pan/tilt/zoom result (a camera device SDK); the app reads nothing from it.
package com.mm.android.avnetsdk.param;

public class AV_OUT_PTZ {
}
