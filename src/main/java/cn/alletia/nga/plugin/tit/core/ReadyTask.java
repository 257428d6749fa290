/*
 * Takes a WebBridge at construction, holds no state and has no methods.
 */
package cn.alletia.nga.plugin.tit.core;

final class ReadyTask {
  ReadyTask(WebBridge bridge) {
  }
}
