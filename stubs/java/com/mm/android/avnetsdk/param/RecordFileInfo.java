// Stand-in for the Dahua AVNetSDK recording description (a camera device SDK); the app reads nothing from it.
package com.mm.android.avnetsdk.param;

public class RecordFileInfo {
}
