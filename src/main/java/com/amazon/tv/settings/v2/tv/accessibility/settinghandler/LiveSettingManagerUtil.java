/*
 * Keeps one process-wide SOLConnector and a flag that records whether its asynchronous init
 * finished with COMPLETED. init builds the connector once and registers the caption and live TV
 * audio settings, and the completion callback sets the flag. Until that happens, getSettingItem
 * returns null. Both methods are synchronized on the class, so building the connector and reading
 * it never interleave.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazon.tv.livetv.settingmanager.LiveSettingManager;
import com.amazon.tv.livetv.settingmanager.fos.FosSOLConnectorImpl;
import com.amazon.tv.sol.connector.SOLConnector;
import com.amazon.tv.sol.connector.SOLConnectorBuilder;
import com.amazon.tv.sol.connector.SettingDef;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.Accessibility;
import com.amazon.tv.sol.namespaces.LiveTv;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper to initialize LiveSettingManager's SOLConnector. SettingItem retrieval
 * is delegated to the SOLConnector. The SOLConnector is never cleaned up.
 */
public final class LiveSettingManagerUtil {
    /**
     * Static field holding a Context-bound object, which is why the lint warning is suppressed. It
     * is assigned once in init and never cleared.
     */
    @SuppressLint("StaticFieldLeak")
    public static SOLConnector solConnector;
    /**
     * Written only from the init completion callback. It is true only when that callback reported
     * COMPLETED.
     */
    public static final AtomicBoolean isLiveSettingManagerInitialized = new AtomicBoolean(false);

    public static synchronized <T> SettingItem<T> getSettingItem(SettingDef<T> definition) {
        // Both checks are needed because the connector is assigned before its asynchronous init
        // completes, so a non-null connector alone does not mean it is ready.
        if (solConnector != null && isLiveSettingManagerInitialized.get()) {
            return solConnector.getSetting(definition);
        }
        Log.w(LiveSettingManagerUtil.class.getSimpleName(), "SOLConnector is not initialized yet. " +
                "Cannot retrieve setting item for " + definition);
        // Null tells callers to use their own fallback; OtaAudioTypeHandler, for example, then
        // reads secure settings.
        return null;
    }

    public static synchronized void init(Context context, SOLConnector.InitCallback initCallback) {
        // Below API level 34 (UPSIDE_DOWN_CAKE), init does nothing: the connector stays null and
        // getSettingItem always returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return;
        }
        // After the first successful call, later calls do nothing, and their initCallback is never
        // invoked.
        if (solConnector == null) {
            LiveSettingManager liveSettingManager = new LiveSettingManager(context.getApplicationContext());
            final Context clientContext = liveSettingManager.context;
            solConnector = (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                    ? new FosSOLConnectorImpl(clientContext)
                    : new SOLConnectorBuilder()
                        .setContext(clientContext)
                        .build();
            // These twelve definitions are registered when the connector is initialized: ten
            // caption settings, plus the live TV audio description level and audio type.
            List<SettingDef> settings = List.of(
                    Accessibility.CAPTIONS_ON_OFF,
                    Accessibility.CAPTIONS_TEXT_SIZE,
                    Accessibility.CAPTIONS_TEXT_COLOR,
                    Accessibility.CAPTIONS_BACKGROUND_COLOR,
                    Accessibility.CAPTIONS_WIN_BACKGROUND_COLOR,
                    Accessibility.CAPTIONS_TEXT_OPACITY,
                    Accessibility.CAPTIONS_BACKGROUND_OPACITY,
                    Accessibility.CAPTIONS_WIN_BACKGROUND_OPACITY,
                    Accessibility.CAPTIONS_TEXT_FONT,
                    Accessibility.CAPTIONS_EDGE_TYPE,
                    LiveTv.AUDIO_DESC_LEVEL,
                    LiveTv.AUDIO_TYPE);
            // Completion may arrive after init has returned, so readiness is tracked by the flag
            // rather than by init returning.
            solConnector.init(settings, (status) -> {
                Log.i(LiveSettingManagerUtil.class.getSimpleName(), "SOLConnector initialization onCompleted: " + status);
                // Any status other than COMPLETED stores false, so getSettingItem keeps returning
                // null.
                isLiveSettingManagerInitialized.set(SOLConnector.Status.COMPLETED.equals(status));
                if (initCallback != null) {
                    // The flag is updated before the caller is notified, so the caller's callback
                    // can use getSettingItem straight away.
                    initCallback.onCompleted(status);
                }
            });
        }
    }
}
