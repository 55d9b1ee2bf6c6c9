/*
 * Plain mutable holder for one camera session's ids and device info; the ids start at -1 and
 * hk_lLinkMode starts at 0.
 */
package com.obvibex.New.entity;

import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

/**
 * Holds one Hikvision camera's login, playback and player ids; -1 means none yet.
 */
public class HK_Camera {
	public int hk_logId = -1;
	public int hk_playerId = -1;
	public int hk_playPort = -1;
	public int hk_lLinkMode = 0;
	public NET_DVR_DEVICEINFO_V30 hk_net_DVR_DEVICEINFO_V30 = null;
}
