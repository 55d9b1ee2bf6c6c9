package com.obvibex.New.mp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

/** J6-J8, J10, J15-J17, J41: the first-use guide and the main shell. */
public class ShellTest extends AppTest {

	@Test
	public void firstStartShowsGuideThenShell() throws Exception {
		standin.GatewayStandIn gw = new standin.GatewayStandIn(0, "30: 04 16");
		pointAppAt(gw.port());
		HomeActivityGroup group = enterShell("anna");
		org.junit.Assert.assertTrue(gw.awaitClient(10000));
		gw.close();
		assertEquals(HomeActivity.class, group.getLocalActivityManager().getCurrentActivity().getClass());
	}
}
