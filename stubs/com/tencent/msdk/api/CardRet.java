// Stand-in for Tencent MSDK (com.tencent.msdk), an outside sign-in SDK that can't be had here:
// the result of adding a card.
package com.tencent.msdk.api;

public class CardRet {
	public int flag;

	@Override
	public String toString() {
		return "CardRet flag=" + flag;
	}
}
