// Stand-in for Tencent MSDK (com.tencent.msdk), an outside sign-in SDK that can't be had here:
// a sign-in result, and the login record (flag 0: signed in).
package com.tencent.msdk.api;

public class LoginRet {
	public int flag;
	public String desc;
	public int platform;
	public String open_id;

	@Override
	public String toString() {
		return "LoginRet flag=" + flag + " desc=" + desc + " platform=" + platform + " open_id=" + open_id;
	}
}
