/*
 * Receives a message string to pass on, through sendMessage.
 */
package cn.alletia.nga.plugin.tit.core.bridge;

public interface JsEventHandler {

  void sendMessage(String message);
}
