// Stand-in for the Gionee offline game SDK, an outside channel SDK that can't be had here: the game's
// keys and pay mode, as CaveApplication sets them.
package com.gionee.game.offlinesdk;

public class AppInfo {
	public enum PayMode {
		NO_ACCOUNT_BY_TRADE_DATA
	}

	private String apiKey;
	private String privateKey;
	private PayMode payMode;

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public void setPayMode(PayMode payMode) {
		this.payMode = payMode;
	}
}
