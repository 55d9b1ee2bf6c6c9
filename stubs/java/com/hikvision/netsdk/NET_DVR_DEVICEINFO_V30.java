// Stand-in for the Hikvision network SDK's device information (a camera device SDK). The app
// reads none of its fields, so it holds none.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
}
