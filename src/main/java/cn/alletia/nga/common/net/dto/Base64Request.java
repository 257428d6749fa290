/*
 * Wraps a raw request body so that what gets sent is its Base64 text, and the reply is read
 * through Base64Response, which decodes it again. The raw bytes stay stored in NetRequest, and
 * encoding happens on each getBody call.
 */
package cn.alletia.nga.common.net.dto;

import android.util.Base64;

import org.apache.http.client.methods.HttpUriRequest;

public final class Base64Request
  extends NetRequest
{
  public Base64Request(String url, int method, byte[] body)
  {
    super(url, method, body);
  }
  
  @Override
  public final byte[] getBody()
  {
    try
    {
      // NO_WRAP keeps the encoded text on one line, and the UTF-8 bytes of that text are the body
      // that is sent.
      return Base64.encodeToString(super.getBody(), Base64.NO_WRAP).getBytes("utf-8");
    }
    catch (Throwable throwable)
    {
      throw sneakyThrow(throwable);
    }
  }
  
  @Override
  public final NetResponse createResponse(HttpUriRequest request, byte[] body, int statusCode)
  {
    return new Base64Response(request, body, statusCode);
  }
  
  /**
   * Casting to the inferred type parameter lets a checked exception leave a method that declares
   * none; the RuntimeException return type only lets callers write throw in front of the call.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
  {
    throw (T) throwable;
  }
}
