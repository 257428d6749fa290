/*
 * Response whose wire body is Base64 text of an encrypted payload; getBody decodes it and then
 * decrypts it with ChannelUtils, doing both again on every call.
 */
package cn.alletia.nga.common.net.dto;

import android.util.Base64;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.ChannelUtils;
import cn.alletia.nga.common.net.dto.secure.Envelope;

import org.apache.http.client.methods.HttpUriRequest;

public final class SecureResponse
  extends NetResponse
{
  public SecureResponse(HttpUriRequest request, byte[] body, int statusCode)
  {
    super(request, body, statusCode);
  }
  
  @Override
  public final byte[] getBody()
  {
    // Stays null when decoding or decryption throws, so callers get null instead of an exception.
    byte[] result = null;
    try
    {
      result = ChannelUtils.decryptBytes(Base64.decode(super.getBody(), Base64.NO_WRAP));
    }
    catch (Throwable throwable)
    {
      // only decode failures are logged, anything else yields null silently
      if (throwable instanceof Envelope.DecodeException) {
        SdkUtils.logError("decode err", throwable.getMessage());
      }
    }
    return result;
  }
}
