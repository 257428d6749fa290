package cn.alletia.nga.plugin.tit.core;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Messages waiting for the page; the page fetches them one at a time with a "gap_poll:" prompt.
 */
public final class ViewListener
{
  private final ConcurrentLinkedQueue<String> messages = new ConcurrentLinkedQueue<String>();

  public final void addMessage(String message) {
    messages.add(message);
  }

  /**
   * The oldest waiting message, or null when there is none.
   */
  public final String pollMessage() {
    return messages.poll();
  }
}
