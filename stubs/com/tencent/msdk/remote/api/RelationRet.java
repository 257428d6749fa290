// Stand-in for Tencent MSDK (com.tencent.msdk), an outside sign-in SDK that can't be had here:
// a relation (friends, location) result.
package com.tencent.msdk.remote.api;

public class RelationRet {
	public String desc;

	@Override
	public String toString() {
		return "RelationRet desc=" + desc;
	}
}
