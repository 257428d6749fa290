package cn.alletia.nga.plugin.tit.core.filter;

public final class UrlFilter {

  /**
   * Always on: the page's own navigations (links, redirects) are loaded in the bridge's view.
   */
  public static boolean isActive() {
    return true;
  }
}
