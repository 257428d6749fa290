// Stand-in for the Huawei game service SDK (com.huawei.gameservice.sdk): the result of a call.
package com.huawei.gameservice.sdk.api;

public class Result {
	/** 0 on success. */
	public int rtnCode;

	@Override
	public String toString() {
		return "rtnCode=" + rtnCode;
	}
}
