/*
 * A pooled background task that sends one GET to a statistics URL with the given connect timeout
 * and reads only the response code. Errors are logged by message, and any opened connection is
 * disconnected in finally.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import cn.brivovia.library.task.pool.PooledTask;
import cn.alletia.nga.common.SdkUtils;

final class StatUrlTask extends PooledTask {
  private String url;
  private int timeout;

  StatUrlTask(int taskPriority, String url, int timeout) {
    super(taskPriority);
    this.url = url;
    this.timeout = timeout;
  }


  @Override
  public final void run() {
    HttpURLConnection conn = null;

    try {
      conn = (HttpURLConnection) new URL(this.url).openConnection();
      // The timeout, in milliseconds, limits only connecting; no read limit is set here.
      conn.setConnectTimeout(this.timeout);
      conn.setRequestMethod("GET");
      if (conn.getResponseCode() == 200) {
        String[] resultLog = {"sendGETRequest success"};
      } else {
        String[] resultLog = {"sendGETRequest fail"};
      }
    } catch (MalformedURLException e) {
      SdkUtils.logError(e.getMessage());
    } catch (ProtocolException e) {
      SdkUtils.logError(e.getMessage());
    } catch (Exception e) {
      SdkUtils.logError(e.getMessage());
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
