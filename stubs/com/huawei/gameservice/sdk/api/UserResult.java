// Stand-in for the Huawei game service SDK (com.huawei.gameservice.sdk): the result of a sign-in or
// a player level query.
package com.huawei.gameservice.sdk.api;

public class UserResult extends Result {
	public Integer isAuth;
	public Integer isChange;
	public String playerId;
	public Integer playerLevel;

	@Override
	public String toString() {
		return super.toString() + " isAuth=" + isAuth + " isChange=" + isChange + " playerId=" + playerId
				+ " playerLevel=" + playerLevel;
	}
}
