// Stand-in for the Oppo (nearme) game center SDK, an outside channel SDK that can't be had here: the
// settings CaveApplication builds. The meaning of the two last flags is not known from the caller; the
// stand-in only keeps them.
package com.nearme.game.sdk.common.model.biz;

public class GameCenterSettings {
	public final boolean debug;
	public final String appKey;
	public final String appSecret;
	public final boolean flag1;
	public final boolean flag2;

	public GameCenterSettings(boolean debug, String appKey, String appSecret, boolean flag1, boolean flag2) {
		this.debug = debug;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.flag1 = flag1;
		this.flag2 = flag2;
	}
}
