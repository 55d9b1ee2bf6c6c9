// Stand-in for the Hikvision network SDK's preview request (a camera device SDK).
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO {
	public int lChannel;
	public int lLinkMode;
	public String sMultiCastIP;
}
