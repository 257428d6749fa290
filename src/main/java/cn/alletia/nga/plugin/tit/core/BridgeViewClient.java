/*
 * Handles navigation, page lifecycle and request interception for the bridge's web view. Links
 * with the tel:, geo:, mailto: and sms: schemes become intents for other apps, while file URLs
 * load through the bridge, as do other URLs when the URL filter is active. Every navigation
 * returns true, so the web view never loads a link by itself. Page start, finish and error update
 * the bridge's current URL, page count, history stack and load time. API requests are answered
 * locally from data encoded in their URL.
 */
package cn.alletia.nga.plugin.tit.core;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alletia.nga.common.SdkUtils;

public class BridgeViewClient extends WebViewClient
{
  /**
   * Shared with the AssetWebViewClient subclass, which opens assets through it.
   */
  protected WebBridge bridge = null;

  public BridgeViewClient(WebBridge bridge)
  {
    this.bridge = bridge;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    if (url.startsWith("tel:"))
    {
      // If no app can handle the intent, the exception is swallowed and the link is still
      // consumed, so the page stays where it is.
      try
      {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(url));
        // Lets the activity start even when the bridge's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        bridge.getContext().startActivity(intent);
      }
      catch (ActivityNotFoundException e)
      {
      }
    }
    else if (url.startsWith("geo:"))
    {
      try
      {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        bridge.getContext().startActivity(intent);
      }
      catch (ActivityNotFoundException e)
      {
      }
    }
    else if (url.startsWith("mailto:"))
    {
      try
      {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        bridge.getContext().startActivity(intent);
      }
      catch (ActivityNotFoundException e)
      {
      }
    }
    else if (url.startsWith("sms:"))
    {
      try
      {
        String address = null;
        String body = "";
        // For 'sms:123?body=hi' the address is '123'; the body is read from the query only when
        // the query begins with 'body='.
        int parmIndex = url.indexOf('?');
        if (parmIndex == -1) {
          address = url.substring(4);
        }
        else {
          address = url.substring(4, parmIndex);
          Uri uri = Uri.parse(url);
          String query = uri.getQuery();
          if (query != null) {
            if (query.startsWith("body=")) {
              body = query.substring(5);
            }
          }
        }
        // ACTION_SENDTO with an 'smsto:' URI opens a messaging app to that address, with sms_body
        // prefilling the text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address));
        intent.putExtra("sms_body", body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        bridge.getContext().startActivity(intent);
      }
      catch (ActivityNotFoundException e)
      {
      }
    }
    else if ((url.startsWith("file://")) || (WebBridge.shouldLoadUrl(url)))
    {
      bridge.loadUrl(url);
    }
    return true;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    bridge.currentUrl = url;
    WebBridge.onPageBegin();
  }

  @Override
  public void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);
    // Counted for finished and failed loads alike; onReceivedError increments it too.
    bridge.pageCount += 1;
    // Skipped for about:blank and null URLs; the script fires the page's onNativeReady event, or
    // sets _nativeReady when that call throws.
    if (!("about:blank".equals(url)) && (url != null) && (view != null)) {
      view.loadUrl("javascript:try{ bridge.require('bridge/channel').onNativeReady.fire();}catch(e){_nativeReady = true;}");
    }
    WebBridge.onPageEnd();
    // Turns the bridge's stored start time into the elapsed time since its last loadUrl call.
    bridge.measureLoadTime();
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    bridge.pageCount += 1;
    WebBridge.onPageError();
    WebBridge.onLoadError();
  }

  @Override
  public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
  {
    // An empty string stands in for an empty stack, because Stack.peek throws on an empty stack;
    // comparing with the top keeps consecutive duplicates such as reloads out of the history.
    String topHistoryItem = (bridge.history.size() > 0) ? bridge.history.peek() : "";
    if (!(topHistoryItem.equals(url))) {
      bridge.history.push(url);
    }
    WebBridge.onPageEnd();
  }

  @TargetApi(8)
  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
  {
    // Any certificate error aborts the load; there is no path that proceeds.
    handler.cancel();
  }

  @TargetApi(11)
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url)
  {
    // Api requests carry their payload after '=' in the last path segment
    if((!TextUtils.isEmpty(url) && url.contains("portal.example/api/"))) {
      if (!(TextUtils.isEmpty(url))) {
        Uri urlUri = Uri.parse(url);

        String lastSegment = urlUri.getLastPathSegment();
        if (!(TextUtils.isEmpty(lastSegment))) {
          // For a last segment 'q=abc' the payload is 'abc'; 'q=' (empty payload) or a segment
          // with no '=' returns null and the request goes to the network, and the first '='
          // splits, so 'a=b=c' gives 'b=c'.
          int index = lastSegment.indexOf("=");
          if (index != -1 && index != lastSegment.length() - 1) {
            String payload = lastSegment.substring(index + 1);
            // The locally built response replaces the network request.
            return SdkUtils.createWebResponse(bridge.getContext(), payload);
          }

          return null;
        }

        return null;
      }

      return null;
    }

    return null;
  }
}
