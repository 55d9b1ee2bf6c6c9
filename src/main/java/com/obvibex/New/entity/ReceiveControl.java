/*
 * Holds one flag, which starts true and which stopReceive only ever clears.
 */
package com.obvibex.New.entity;

/**
 * 接收器开关：新建时处于接收状态，stopReceive后停止接收
 */
public class ReceiveControl {
	private boolean receiving = true;

	public void stopReceive() {
		receiving = false;
	}
}
