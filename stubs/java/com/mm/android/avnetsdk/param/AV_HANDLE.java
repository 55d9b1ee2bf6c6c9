// Stand-in for the Dahua AVNetSDK handle (a camera device SDK): names a login or a live view.
package com.mm.android.avnetsdk.param;

public class AV_HANDLE {
	private final String name;

	public AV_HANDLE(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
