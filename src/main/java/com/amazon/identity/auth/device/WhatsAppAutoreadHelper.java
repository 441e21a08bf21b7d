/*
 * Restricts the WhatsApp autoread plugin to two listed app packages and forwards calls to it.
 * isSupported caches the package check in the static supported flag, and init relies on it before
 * initializing the plugin with a fresh dependency unless a plugin instance already exists.
 * retrieveSupportInfo and registerOtpReceivers forward to the plugin only when supported is TRUE,
 * so until isSupported or init has run and found the package listed, they just log. The helper
 * itself is a lazily created singleton.
 */
package com.amazon.identity.auth.device;

import android.content.Context;

import com.amazon.identity.mobi.whatsappautoread.api.WhatsAppAutoreadDependency;
import com.amazon.identity.mobi.whatsappautoread.api.WhatsAppAutoreadPlugin;
import com.amazon.identity.mobi.whatsappautoread.data.WhatsAppAutoreadConsumer;
import com.amazon.identity.mobi.whatsappautoread.data.WhatsAppAutoreadErrorResult;
import com.amazon.identity.mobi.whatsappautoread.data.WhatsAppAutoreadSupportInfo;
import com.amazon.identity.mobi.whatsappautoread.data.WhatsAppOneTapOtpResult;
import com.amazon.identity.mobi.whatsappautoread.data.WhatsAppZeroTapOtpResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class WhatsAppAutoreadHelper {

    /**
     * Unmodifiable; isSupported matches the context's package name exactly against these entries.
     */
    public static final List<String> SUPPORTED_PACKAGES =
            Collections.unmodifiableList(Arrays.asList("in.amazon.mShop.android.shopping", "com.amazon.mShop.android.shopping"));

    public static WhatsAppAutoreadHelper instance;
    
    public WhatsAppAutoreadDependency dependency;

    /**
     * Null until the first isSupported call, then fixed for the life of the process; volatile
     * because instance methods read it under a different lock from the one isSupported holds.
     */
    public static volatile Boolean supported;

    public static synchronized WhatsAppAutoreadHelper getInstance() {
        if (instance == null) {
            instance = new WhatsAppAutoreadHelper();
        }
        return instance;
    }

    public synchronized void init(AppContext appContext) {
        // Checking support first also sets supported, which the forwarding methods depend on.
        if (!isSupported(appContext.getApplicationContext())) {
            return;
        }

        WhatsAppAutoreadPlugin whatsAppAutoreadPlugin = WhatsAppAutoreadPlugin.getInstance();

        // A non-null plugin instance stops init here, so repeated calls never initialize twice;
        // dependency is left as it was.
        if (whatsAppAutoreadPlugin != null) {
            Logger.info("WhatsAppAutoreadPluginHelper", "WhatsApp Autoread Plugin has already been initialized.");
            return;
        }

        dependency = new WhatsAppAutoreadDependencyImpl();
        Logger.info("WhatsAppAutoreadPluginHelper", "Initializing WhatsApp Autoread Plugin");
        WhatsAppAutoreadPlugin.init(dependency);
    }

    public static synchronized boolean isSupported(Context context) {
        if (supported != null) {
            // Cached answer: the package of the first context checked decides every later call,
            // whatever context is passed.
            return supported;
        }

        if (!SUPPORTED_PACKAGES.contains(context.getPackageName())) {
            Logger.warn("WhatsAppAutoreadPluginHelper", "WhatsAppAutoreadPlugin is not supported for this package: " + context.getPackageName());
            supported = false;
            return false;
        }
        supported = true;
        return supported;
    }

    public synchronized void retrieveSupportInfo(Context context,
                                                 WhatsAppAutoreadConsumer<WhatsAppAutoreadSupportInfo> consumer) {
        Logger.info("WhatsAppAutoreadPluginHelper", "Checking if WhatsApp Autoread is supported");
        // Boolean.TRUE.equals treats the unset null state as unsupported; in that case the
        // consumer is never called.
        if (!Boolean.TRUE.equals(supported)) {
            Logger.warn("WhatsAppAutoreadPluginHelper", "WhatsApp Autoread plugin is not supported");
            return;
        }

        // Precondition: init must already have run so that the plugin instance exists.
        WhatsAppAutoreadPlugin.getInstance().retrieveWhatsAppSupportInfo(context, consumer);
    }

    public synchronized void registerOtpReceivers(Context context,
                                                  WhatsAppAutoreadConsumer<WhatsAppZeroTapOtpResult> zeroTapCallback,
                                                  WhatsAppAutoreadConsumer<WhatsAppOneTapOtpResult> oneTapCallback,
                                                  WhatsAppAutoreadConsumer<WhatsAppAutoreadErrorResult> errorCallback) {
        Logger.info("WhatsAppAutoreadPluginHelper", "Registering WhatsApp Autoread OTP receivers");
        if (!Boolean.TRUE.equals(supported)) {
            Logger.warn("WhatsAppAutoreadPluginHelper", "WhatsApp Autoread plugin is not supported");
            return;
        }

        // Same precondition as retrieveSupportInfo; the three consumers are handed to the plugin
        // as given.
        WhatsAppAutoreadPlugin.getInstance().registerWhatsAppAutoreadOtpReceivers(context, zeroTapCallback, oneTapCallback, errorCallback);
    }

    /**
     * Has no members of its own; init passes a new instance to the plugin.
     */
    public static final class WhatsAppAutoreadDependencyImpl implements WhatsAppAutoreadDependency {
    }
}
