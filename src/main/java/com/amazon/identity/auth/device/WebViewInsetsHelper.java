package com.amazon.identity.auth.device;

import android.os.Build;
import android.webkit.WebView;

import androidx.core.view.ViewCompat;

/**
 * Manages WebView sizing due to Edge-to-Edge changes introduced in API 35.
 */
public final class WebViewInsetsHelper {
    /**
     * Install listener to adjust for insets.
     * @param webView WebView to install listener on.
     */
    public static void installInsetsListener(final WebView webView) {
        // Up to API 34 the app is not drawn Edge-to-Edge by default.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return;
        }

        // If Edge-to-Edge is not in effect, we don't need to do anything.
        if (!AppUtils.isEdgeToEdgeEnabled()) {
            return;
        }

        // Reached only on API 35 or later with edge-to-edge in effect. This replaces any insets
        // listener already set on the WebView.
        ViewCompat.setOnApplyWindowInsetsListener(webView, new WindowInsetsListener());
    }
}
