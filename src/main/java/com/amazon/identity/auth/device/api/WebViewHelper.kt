/*
 * Attaches JavaScript bridge objects to a WebView under fixed global names, each feature behind
 * its own precondition. Every entry point makes sure JavaScript is enabled before adding its
 * interfaces. It returns true only when bridges were added; a false result leaves the WebView
 * untouched. The passkey, navigation, profile picker and WhatsApp paths also add
 * MapJavaScriptBridgeV2 as IDENTITY_MOBILE alongside their feature bridge. Objects added with
 * addJavascriptInterface become visible to page scripts only from the next page load, so callers
 * attach them before loading content.
 */
package com.amazon.identity.auth.device.api

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import com.amazon.identity.auth.device.AppUtils
import com.amazon.identity.auth.device.FidoAuthenticatorBridge
import com.amazon.identity.auth.device.Logger
import com.amazon.identity.auth.device.MapAndroidBridge
import com.amazon.identity.auth.device.MapJavaScriptBridgeV2
import com.amazon.identity.auth.device.NavigationJavaScriptBridge
import com.amazon.identity.auth.device.PasskeyBridge
import com.amazon.identity.auth.device.PasskeyEligibilityCheck
import com.amazon.identity.auth.device.ProfilePickerJavaScriptBridge
import com.amazon.identity.auth.device.WebViewJavaScriptBridge
import com.amazon.identity.auth.device.WhatsAppAutoreadHelper
import com.amazon.identity.auth.device.WhatsAppJavaScriptBridge
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper

object WebViewHelper {
    const val PASSKEY_OPTION_BUNDLE_KEY_ALLOWED_PATHS = "com.amazon.identity.passkey.allowed.paths"
    const val PASSKEY_OPTION_BUNDLE_KEY_ALLOWED_SUBDOMAIN = "com.amazon.identity.passkey.allowed.subdomains"

    @JvmStatic
    fun enableAmazonAuthenticatorForWebView(webView: WebView, options: Bundle?): Boolean {
        // Only devices that AppUtils reports as FIDO-capable get the authenticator bridge.
        // MapAndroidBridge is built here with null as its second argument.
        if (AppUtils.isFidoAuthenticatorSupported(webView.context)) {
            WebViewJavaScriptBridge.ensureJavaScriptEnabled(webView)
            webView.addJavascriptInterface(FidoAuthenticatorBridge(webView), "FidoAuthenticatorJSBridge")
            webView.addJavascriptInterface(MapAndroidBridge(webView, null), "MAPAndroidJSBridge")
            return true
        }

        return false
    }

    @JvmStatic
    fun enableNavigationForWebView(
        webView: WebView,
        options: Bundle?,
        onCloseListener: Runnable?
    ): Boolean {
        WebViewJavaScriptBridge.ensureJavaScriptEnabled(webView)
        webView.addJavascriptInterface(
            NavigationJavaScriptBridge(webView, options, onCloseListener),
            "IDENTITY_MOBILE_NAVIGATION"
        )

        webView.addJavascriptInterface(
            MapJavaScriptBridgeV2(webView),
            "IDENTITY_MOBILE",
        )
        return true
    }

    @JvmStatic
    fun enablePasskeyForWebView(
        webView: WebView,
        activity: Activity,
        options: Bundle?,
    ): Boolean {
        // These gates run before any eligibility check, so excluded activities and unsupported
        // platforms log no eligibility metrics at all.
        if (AppUtils.isActivityExcluded(activity) || !AppUtils.isPasskeyPlatformSupported()) return false

        // all() stops at the first false, so list order decides which failure gets logged. For
        // example, an API 27 device logs only UnsupportedAndroidVersion, and the GMS, keyguard and
        // Play Services checks never run.
        val eligibilityChecks = listOf(
            PasskeyEligibilityCheck.AndroidVersionCheck,
            PasskeyEligibilityCheck.GmsVersionCheck,
            PasskeyEligibilityCheck.KeyguardCheck,
            PasskeyEligibilityCheck.GooglePlayServicesCheck
        )

        // Any exception thrown by a check is logged with its class name as the metric suffix and
        // treated as not eligible. A cast or service failure therefore never escapes this method.
        val isEligible = try {
            eligibilityChecks.all { it.isEligible(webView.context) }.also {
                // The success metric is logged only when every check in the list passed.
                if (it) {
                    Logger.infoWithMetric(
                        "PasskeyEligibilityUtils",
                        "Your device appears to meet various checks and should be able to run passkeys with minimal errors.",
                        "MAPPasskeyEligibilityCheck:Success"
                    )
                }
            }
        } catch (exception: Exception) {
            Logger.infoWithMetric(
                "PasskeyEligibilityUtils",
                "Unexpected issue occurred while checking passkey eligibility: ${exception.javaClass.name}",
                "MAPPasskeyEligibilityCheck:${exception.javaClass.name}"
            )

            false
        }

        if (isEligible) {
            WebViewJavaScriptBridge.ensureJavaScriptEnabled(webView)
            webView.addJavascriptInterface(PasskeyBridge(webView, activity, options), "IDENTITY_MOBILE_PASSKEY")
            webView.addJavascriptInterface(MapJavaScriptBridgeV2(webView), "IDENTITY_MOBILE")
            return true
        }

        return false
    }

    @JvmStatic
    fun enableProfilePickerForWebView(
        webView: WebView,
        options: Bundle?,
        activity: Activity?,
        callbackWrapper: RemoteCallbackWrapper?,
        onCloseListener: Runnable?
    ): Boolean {
        // Both the profile picker URL and the actor mapping are required to inject the bridge
        val isBundleValid = if (options == null) {
            Logger.error("ProfilePickerUtils", "Bundle is null")
            false
        } else if (TextUtils.isEmpty(options.getString("profile_picker_url")) || TextUtils.isEmpty(options.getString("actor_mapping"))) {
            // TextUtils.isEmpty treats a missing key (null) and an empty string alike, so either
            // value being absent or blank blocks injection.
            Logger.error(
                "ProfilePickerUtils",
                "Cannot inject bridge: KEY_PROFILE_PICKER_URL or KEY_ACTOR_MAPPING is missing"
            )
            false
        } else {
            true
        }

        if (isBundleValid) {
            WebViewJavaScriptBridge.ensureJavaScriptEnabled(webView)
            webView.addJavascriptInterface(
                ProfilePickerJavaScriptBridge(webView, options, activity, callbackWrapper, onCloseListener),
                "AndroidJavaScriptBridge"
            )
            webView.addJavascriptInterface(
                MapJavaScriptBridgeV2(webView),
                "IDENTITY_MOBILE",
            )
            return true
        }

        return false
    }

    @JvmStatic
    fun enableWhatsAppForWebView(webView: WebView): Boolean {
        // supported is compared with != true, so a null (undetermined) value is treated the same
        // as false.
        if (WhatsAppAutoreadHelper.supported != true) return false

        WebViewJavaScriptBridge.ensureJavaScriptEnabled(webView)

        webView.addJavascriptInterface(WhatsAppJavaScriptBridge(webView), "IDENTITY_MOBILE_WHATSAPP")

        webView.addJavascriptInterface(
            MapJavaScriptBridgeV2(webView),
            "IDENTITY_MOBILE",
        )
        Logger.info("WebViewHelper", "Added WhatsAppJavaScriptBridge to WebView")
        return true
    }
}
