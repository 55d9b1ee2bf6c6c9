/*
 * Immutable record of four edge coordinates, set once in the constructor and only read back
 * through the getters.
 */
package com.obvibex.New.entity;

/**
 * 视图在父布局中的位置
 */
public class Position {
	private int left;
	private int top;
	private int right;
	private int bottom;

	public Position(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}
}
