/*
 * Holds the raw reply body and status code along with the request that produced it, so the reply
 * can be read and the request aborted. Subclasses override getBody to decode the body, and
 * getBodyString goes through that override.
 */
package cn.alletia.nga.common.net.dto;

import org.apache.http.client.methods.HttpUriRequest;

public class NetResponse
{
  private byte[] body;
  private int statusCode;
  private final HttpUriRequest request;
  
  public NetResponse(HttpUriRequest request, byte[] body, int statusCode)
  {
    this.request = request;
    this.body = body;
    this.statusCode = statusCode;
  }
  
  public String getBodyString()
  {
    try
    {
      byte[] bytes = getBody();
      // A null body maps to null and an empty one to an empty string; other bodies are read as
      // UTF-8.
      if (bytes == null) {
        return null;
      }
      if (bytes.length == 0) {
        return "";
      }
      return new String(bytes, "UTF-8");
    }
    catch (Throwable throwable)
    {
      throw sneakyThrow(throwable);
    }
  }
  
  public int getStatusCode()
  {
    return this.statusCode;
  }
  
  public byte[] getBody()
  {
    return this.body;
  }
  
  public void cancel()
  {
    // Does nothing when no request was given or when it is already aborted.
    if ((this.request == null) || (this.request.isAborted())) {
      return;
    }
    this.request.abort();
  }
  
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
  {
    throw (T) throwable;
  }
}
