/*
 * Response whose stored body is Base64 text; getBody decodes it on every call, so getBodyString in
 * NetResponse yields the decoded content.
 */
package cn.alletia.nga.common.net.dto;

import android.util.Base64;

import org.apache.http.client.methods.HttpUriRequest;

public final class Base64Response
  extends NetResponse
{
  public Base64Response(HttpUriRequest request, byte[] body, int statusCode)
  {
    super(request, body, statusCode);
  }
  
  @Override
  public final byte[] getBody()
  {
    return Base64.decode(super.getBody(), Base64.NO_WRAP);
  }
}
