/*
 * Hands out one shared AdSdkImpl, made when the class loads; the private constructor blocks
 * instances.
 */
package cn.alletia.nga;

import cn.alletia.nga.ads.AdSdkImpl;

public final class NGASDKFactory {
    private static final NGASDK sdk = new AdSdkImpl();

    private NGASDKFactory() {
    }

    public static NGASDK getNGASDK() {
        return sdk;
    }
}
