// Stand-in for Tencent MSDK (com.tencent.msdk), an outside sign-in SDK that can't be had here:
// the sign-in platforms; val() is the platform id the notifications carry (WeGame.WXPLATID, QQPLATID),
// which is also each constant's ordinal.
package com.tencent.msdk.consts;

import com.tencent.msdk.WeGame;

public enum EPlatform {
	ePlatform_None(0),
	ePlatform_Weixin(WeGame.WXPLATID),
	ePlatform_QQ(WeGame.QQPLATID);

	private final int val;

	EPlatform(int val) {
		this.val = val;
	}

	public int val() {
		return val;
	}
}
