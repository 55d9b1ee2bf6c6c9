// Stand-in for the Dahua AVNetSDK media description (a camera device SDK); the app reads nothing from it.
package com.mm.android.avnetsdk.param;

public class AV_MediaInfo {
}
