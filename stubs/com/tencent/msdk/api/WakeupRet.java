// Stand-in for Tencent MSDK (com.tencent.msdk), an outside sign-in SDK that can't be had here:
// the game was started by a platform with an account (flag 0: signed in with it; 3003: it differs from
// the account signed in here).
package com.tencent.msdk.api;

public class WakeupRet {
	public int flag;
	public String desc;
	public int platform;
	public String open_id;

	@Override
	public String toString() {
		return "WakeupRet flag=" + flag + " desc=" + desc + " platform=" + platform + " open_id=" + open_id;
	}
}
