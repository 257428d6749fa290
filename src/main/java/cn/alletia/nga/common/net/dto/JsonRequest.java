/*
 * Builds a request whose stored body is JSON text and whose sent body is that JSON encrypted by
 * ChannelUtils for the request URL; replies are read through SecureResponse.
 */
package cn.alletia.nga.common.net.dto;

import cn.alletia.nga.common.ChannelUtils;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public final class JsonRequest
  extends NetRequest
{
  public JsonRequest(String url, byte[] body)
  {
    // The payload type constant fills the int slot that NetRequest stores and getMethod returns.
    super(url, NetRequest.PayloadType.TYPE_JSON, body);
  }
  
  @Override
  public final byte[] getBody()
  {
    try
    {
      // The stored body is decoded with the platform default charset and must parse as a JSON
      // object, or JSONException escapes unchecked through sneakyThrow.
      return ChannelUtils.encryptRequest(new JSONObject(new String(super.getBody())), getUrl()).getBytes();
    }
    catch (Throwable throwable)
    {
      throw sneakyThrow(throwable);
    }
  }
  
  @Override
  public final NetResponse createResponse(HttpUriRequest request, byte[] body, int statusCode)
  {
    return new SecureResponse(request, body, statusCode);
  }
  
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
  {
    throw (T) throwable;
  }
}
