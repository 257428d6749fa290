// Stand-in for Tencent MSDK (com.tencent.msdk), an outside sign-in SDK that can't be had here:
// the game's observer; WeGame delivers its notifications on the main thread.
package com.tencent.msdk.api;

import com.tencent.msdk.remote.api.RelationRet;

public interface WGPlatformObserver {
	void OnLoginNotify(LoginRet ret);

	void OnShareNotify(ShareRet ret);

	void OnWakeupNotify(WakeupRet ret);

	void OnRelationNotify(RelationRet ret);

	void OnFeedbackNotify(int flag, String desc);

	String OnCrashExtMessageNotify();

	byte[] OnCrashExtDataNotify();

	void OnLocationNotify(RelationRet ret);

	void OnLocationGotNotify(LocationRet ret);

	void OnAddWXCardNotify(CardRet ret);
}
