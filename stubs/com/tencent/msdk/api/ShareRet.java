// Stand-in for Tencent MSDK (com.tencent.msdk), an outside sign-in SDK that can't be had here:
// a share result.
package com.tencent.msdk.api;

public class ShareRet {
	public int flag;
	public String desc;

	@Override
	public String toString() {
		return "ShareRet flag=" + flag + " desc=" + desc;
	}
}
