// Stand-in for the Dahua AVNetSDK playback position (a camera device SDK); the app reads nothing from it.
package com.mm.android.avnetsdk.param;

public class AV_PlayPosInfo {
}
