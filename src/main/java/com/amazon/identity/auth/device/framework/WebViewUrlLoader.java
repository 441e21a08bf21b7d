/*
 * Loads a stored URL into a stored web view when run, so the load can be queued, for example to
 * the main thread, where WebView calls belong.
 */
package com.amazon.identity.auth.device.framework;

import android.webkit.WebView;

public final class WebViewUrlLoader implements Runnable {
  public final WebView mWebView;
  public final String mUrl;
  
  public WebViewUrlLoader(WebView webView, String url)
  {
    this.mWebView = webView;
    this.mUrl = url;
  }
  
  @Override
  public final void run()
  {
    this.mWebView.loadUrl(this.mUrl);
  }
}
