package cn.alletia.nga.plugin.tit.core;

/**
 * The object the page sees as "AD_SDK".
 */
final class AdSdkInterface {
  AdSdkInterface(BridgeWebView webView) {
  }
}
