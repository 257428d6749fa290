// Stand-in for the Huawei game service SDK (com.huawei.gameservice.sdk), an outside sign-in SDK that
// can't be had here: the game's handler, asked for the game's sign and told the result.
package com.huawei.gameservice.sdk.api;

public interface GameEventHandler {
	void onResult(Result result);

	/** The game's SHA256withRSA sign over appId + cpId + ts, or null if it can't sign. */
	String getGameSign(String appId, String cpId, String ts);
}
