package cn.alletia.nga.properties;

import android.view.ViewGroup;

/**
 * The app reports what happens to a feed ad's view.
 */
public interface NGAAdInfoStateReporter
{
    void onAttachAdView(ViewGroup viewGroup);

    void onClickAd();

    void onDestroy();
}
