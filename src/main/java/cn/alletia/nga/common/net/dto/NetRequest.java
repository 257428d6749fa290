/*
 * Base for outgoing requests: it holds the URL, an int method code, a copied body and two string
 * maps, and exposes the maps only through read-only views. Subclasses override getBody to
 * transform the payload on the way out, and createResponse to choose which NetResponse subclass
 * wraps the reply.
 */
package cn.alletia.nga.common.net.dto;

import android.net.Uri;

import cn.alletia.nga.common.SdkUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class NetRequest
{
  private int method;
  /**
   * Form parameters; filled only through addParam and read through the live read-only view below.
   */
  private Map<String, String> params = new HashMap<String, String>();
  private Map<String, String> queryParams = new HashMap<String, String>();
  private String url;
  /**
   * These are views over the maps, not copies, so entries added later show up in them.
   */
  private Map<String, String> unmodifiableParams = Collections.unmodifiableMap(this.params);
  private Map<String, String> unmodifiableQueryParams = Collections.unmodifiableMap(this.queryParams);
  private byte[] body;
  
  public int getMethod()
  {
    return this.method;
  }
  
  /**
   * Zero is the base value for both this and the retry count; none of the request classes here
   * override them.
   */
  public int getTimeoutMillis()
  {
    return 0;
  }
  
  public int getRetryCount()
  {
    return 0;
  }
  
  /**
   * Returns the stored array itself, not a copy, so a caller that changes it changes the request.
   */
  public byte[] getBody()
  {
    return this.body;
  }
  
  public String buildUrl()
  {
    // With no query parameters the URL is returned untouched, skipping a parse-and-rebuild round
    // trip.
    if (getQueryParams().isEmpty()) {
      return getUrl();
    }
    Uri.Builder builder = Uri.parse(getUrl()).buildUpon();
    Iterator<Map.Entry<String, String>> iterator = getQueryParams().entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry<String, String> entry = iterator.next();
      // Uri.Builder encodes each key and value; HashMap iteration decides the parameter order,
      // which is not fixed.
      builder.appendQueryParameter(entry.getKey(), entry.getValue());
    }
    return builder.build().toString();
  }
  
  public Map<String, String> getParams()
  {
    return this.unmodifiableParams;
  }
  
  public NetRequest(String url, int method, byte[] body)
  {
    this.url = url;
    this.method = method;
    if (body == null)
    {
      this.body = null;
      return;
    }
    // Cloning means later edits to the caller's array do not alter the request.
    this.body = body.clone();
  }
  
  public abstract NetResponse createResponse(HttpUriRequest request, byte[] body, int statusCode);
  
  public String getUrl()
  {
    return this.url;
  }
  
  public Map<String, String> getQueryParams()
  {
    return this.unmodifiableQueryParams;
  }
  
  public void addParam(String key, String value)
  {
    // Pairs where either side is blank per SdkUtils.isBlank are dropped silently; a repeated key
    // overwrites the earlier value.
    if ((SdkUtils.isBlank(key)) || (SdkUtils.isBlank(value))) {
      return;
    }
    this.params.put(key, value);
  }
  
  public static final class PayloadType
  {
    public static final int TYPE_PLAIN = 1;
    public static final int TYPE_JSON = 2;
    private static final int[] allTypes = { TYPE_PLAIN, TYPE_JSON };
    
    public static int[] values()
    {
      // A copy is returned so callers cannot rewrite the shared table.
      return allTypes.clone();
    }
    
    protected PayloadType() {}
  }
}
