package cn.alletia.nga.plugin.tit.banner;

import cn.alletia.nga.common.AdType;
import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.callback.ResultCallback;
import cn.alletia.nga.library.stat.sender.StatSender;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.stat.EventType;

final class BannerAdEventHandler implements ResultCallback {
    private NGABannerProperties properties;

    BannerAdEventHandler(BannerAdapter adapter, NGABannerProperties properties) {
        this.properties = properties;
    }
    @Override
    public void onResult(SdkUtils result) {
        // With no listener bound, every result is dropped, including the impression log for code
        // 3.
        if (properties.getListener() == null) {
            return;
        }
        switch (result.getCode()) {
            // Code 3 comes from AdReady, when the view becomes visible. The impression is logged
            // here and reported as onShowAd, while code 2 from AdLoadSucc maps to onInitFinish.
            case 3:
                StatSender.getInstance()
                        .logEvent(EventType.IMP.getValue(), "" + AdType.BANNER.getCode(),properties.getPolicySid());
                properties.getListener().onShowAd();
                break;
            case 2:
                properties.getListener().onInitFinish();
                break;
            case 1:
                // The listener gets the fixed 11001 only when the arguments are exactly one
                // Integer. The error code it carries is not forwarded, and the log line is written
                // in every case.
                if(result.getArgs().length == 1 && result.getArgs()[0] instanceof Integer) {
                    properties.getListener().onErrorAd(11001, "Receive Ad Failed");
                }
                SdkUtils.logError("AdEvent.Paras error for Banner(" + result + ")");
                break;
            case 5:
                StatSender.getInstance()
                        .logEvent(EventType.CLOSE.getValue(), "" + AdType.BANNER.getCode(),properties.getPolicySid());
                properties.getListener().onCloseAd();
                break;
            case 6:
                properties.getListener().onClickAd();
                break;
            // Codes not listed here, such as 7, are ignored.
            default:
                break;
        }
    }
}
