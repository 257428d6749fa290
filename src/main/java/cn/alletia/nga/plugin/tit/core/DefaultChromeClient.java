/*
 * Passes its WebBridge to BridgeChromeClient and adds no behavior of its own.
 */
package cn.alletia.nga.plugin.tit.core;

final class DefaultChromeClient extends BridgeChromeClient
{
  DefaultChromeClient(WebBridge bridge) {
    super(bridge);
  }
}
