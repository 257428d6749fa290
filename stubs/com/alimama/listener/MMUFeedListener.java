// Stand-in for the MMU ad SDK (com.alimama.*), an outside ad service that can't be had here.
// Feed callbacks, as MMUFeedProperties gives them.
package com.alimama.listener;

import com.alimama.config.MMUAdInfo;

import java.util.List;

public interface MMUFeedListener {

    void onRequestFeedAdSuccess(String slotId, List<MMUAdInfo> adInfos);

    void onRequestFeedAdFail(String slotId, int errorCode);

    void onClicked(String slotId);
}
