/*
 * Logs, then passes the stored permission data to CursorUtil.a, together with the web view's
 * current URL and the fixed "map-md" and "/ap" strings.
 */
package com.amazon.identity.auth.device.framework;

import android.webkit.WebView;

import androidx.room.util.CursorUtil;

import com.amazon.identity.auth.device.AppContext;
import com.amazon.identity.auth.device.Logger;

public final class PermissionCookieRefresher implements Runnable {
  public final AppContext mDataSource;
  public final String mEncodedPermissionData;
  public final WebView mWebView;
  
  public PermissionCookieRefresher(AppContext dataSource, WebView webView, String encodedPermissionData)
  {
    this.mDataSource = dataSource;
    this.mWebView = webView;
    this.mEncodedPermissionData = encodedPermissionData;
  }
  
  @Override
  public final void run()
  {
    Logger.i("MAPRuntimePermissionHandler", "Refreshing cookie to indicate latest permission and metadata information.");
    // The URL is read when the task runs, not when it is built, so it reflects whichever page the
    // web view shows at that moment.
    CursorUtil.a(this.mDataSource, this.mWebView.getUrl(), "map-md", this.mEncodedPermissionData, "/ap", null, true);
  }
}
