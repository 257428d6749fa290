/*
 * A BridgeChromeClient built on a WebBridge, with nothing of its own.
 */
package cn.alletia.nga.plugin.tit.core;

final class AltChromeClient extends BridgeChromeClient
{
  AltChromeClient(WebBridge bridge) {
    super(bridge);
  }
}
