/*
 * Gathers the closed caption setting handlers from SettingHandlerFactory into one lazily created
 * object shared across the process. The constructor fetches twelve handlers once and keeps each in
 * a typed field. It also indexes eight of them by SettingKey in settingHandlerMap, so callers can
 * look a handler up by key. getInstance builds the object on first use with double-checked
 * locking, and every later caller shares the same handlers.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

/**
 * The wrapper class to access {@link SettingHandler} that handle settings under Accessibility ->
 * Closed Captions. These settings includes text size, fonts, colors etc.
 */
public final class ClosedCaptionsSettingHandlers {

    /**
     * The {@link SettingHandler} for toggling on/off Closed Captions.
     */
    @Getter
    public final SettingHandler<Boolean> toggleSettingHandler;

    /**
     * The {@link SettingHandler} that handles updates to Closed Captions Text Size.
     */
    @Getter
    public final SettingHandler<String> textSizeSettingHandler;

    /**
     * The {@link SettingHandler} that handles updates to Closed Captions "Use Amazon Web Settings
     * for PV captions" setting.
     */
    @Getter
    public final SettingHandler<Integer> useAmazonWebSettingsForAivCaptionsSettingHandler;

    /**
     * The {@link SettingHandler} that handles updates to Closed Captions Text Font.
     */
    @Getter
    public final SettingHandler<String> textFontSettingHandler;

    /**
     * The {@link SettingHandler} that handles updates to Closed Captions Text Edge Style.
     */
    @Getter
    public final SettingHandler<String> textEdgeStyleSettingHandler;

    /**
     * The {@link SettingHandler} that handles updates to Closed Captions Text Color.
     */
    @Getter
    public final SettingHandler<String> textColorSettingHandler;

    /**
     * The {@link SettingHandler} that handles updates to Closed Captions Text Opacity.
     */
    @Getter
    public final SettingHandler<Integer> textOpacitySettingHandler;

    /**
     * The {@link SettingHandler} that handles updates to Closed Captions Text Background Color.
     */
    @Getter
    public final SettingHandler<String> textBackgroundColorSettingHandler;

    /**
     * The {@link SettingHandler} that handles updates to Closed Captions Text Background Opacity.
     */
    @Getter
    public final SettingHandler<Integer> textBackgroundOpacitySettingHandler;

    /**
     * The {@link SettingHandler} that handles updates to Closed Captions Window Background Color.
     */
    @Getter
    public final SettingHandler<String> windowBackgroundColorSettingHandler;

    /**
     * The {@link SettingHandler} that handles updates to Closed Captions Window Background Opacity.
     */
    @Getter
    public final SettingHandler<Integer> windowBackgroundOpacitySettingHandler;

    /**
     * The {@link SettingHandler} that handles action when user clicks on "Reset To Default" button.
     */
    @Getter
    public final SettingHandler<Integer> resetToDefaultsSettingHandler;

    /**
     * The {@link java.util.Map} instance that maps {@link SettingKey} to its corresponding
     * {@link SettingHandler}.
     */
    @Getter
    public final Map<SettingKey, SettingHandler> settingHandlerMap = new HashMap<SettingKey, SettingHandler>();

    /**
     * volatile makes the fully built object visible to other threads once it is assigned, and the
     * unlocked first check in getInstance relies on that.
     */
    public static volatile ClosedCaptionsSettingHandlers sInstance = null;

    /**
     * The constructor is public, so code can also build a separate instance that does not share
     * state with the one from getInstance.
     */
    public ClosedCaptionsSettingHandlers() {
        final SettingHandlerFactory settingHandlerFactory = SettingHandlerFactory.getInstance();

        // All twelve lookups happen here, on the first getInstance call, so any factory setup must
        // be finished before that call.
        toggleSettingHandler = settingHandlerFactory.getHandler(SettingKey.CLOSED_CAPTIONS_TOGGLE);
        textSizeSettingHandler = settingHandlerFactory.getHandler(SettingKey.CLOSED_CAPTIONS_TEXT_SIZE);
        useAmazonWebSettingsForAivCaptionsSettingHandler = settingHandlerFactory.getHandler(SettingKey.CLOSED_CAPTIONS_AMAZON_WEB_SETTINGS_FOR_PV);
        textFontSettingHandler = settingHandlerFactory.getHandler(SettingKey.CLOSED_CAPTIONS_TEXT_FONT);
        textEdgeStyleSettingHandler = settingHandlerFactory.getHandler(SettingKey.CLOSED_CAPTIONS_TEXT_EDGE_STYLE);
        textColorSettingHandler = settingHandlerFactory.getHandler(SettingKey.CLOSED_CAPTIONS_TEXT_COLOR);
        textOpacitySettingHandler = settingHandlerFactory.getHandler(SettingKey.CLOSED_CAPTIONS_TEXT_OPACITY);
        textBackgroundColorSettingHandler = settingHandlerFactory
                .getHandler(SettingKey.CLOSED_CAPTIONS_TEXT_BACKGROUND_COLOR);
        textBackgroundOpacitySettingHandler = settingHandlerFactory
                .getHandler(SettingKey.CLOSED_CAPTIONS_TEXT_BACKGROUND_OPACITY);
        windowBackgroundColorSettingHandler = settingHandlerFactory
                .getHandler(SettingKey.CLOSED_CAPTIONS_WINDOW_BACKGROUND_COLOR);
        windowBackgroundOpacitySettingHandler = settingHandlerFactory
                .getHandler(SettingKey.CLOSED_CAPTIONS_WINDOW_BACKGROUND_OPACITY);
        resetToDefaultsSettingHandler = settingHandlerFactory
                .getHandler(SettingKey.CLOSED_CAPTIONS_RESET_TO_DEFAULTS);

        // The map covers text size, the web settings option, font, edge style, text color, text
        // background color, window background color and the toggle. The three opacity handlers and
        // the reset handler are reachable only through their fields.
        settingHandlerMap.put(SettingKey.CLOSED_CAPTIONS_TEXT_SIZE, textSizeSettingHandler);
        settingHandlerMap.put(SettingKey.CLOSED_CAPTIONS_AMAZON_WEB_SETTINGS_FOR_PV, useAmazonWebSettingsForAivCaptionsSettingHandler);
        settingHandlerMap.put(SettingKey.CLOSED_CAPTIONS_TEXT_FONT, textFontSettingHandler);
        settingHandlerMap.put(SettingKey.CLOSED_CAPTIONS_TEXT_EDGE_STYLE, textEdgeStyleSettingHandler);
        settingHandlerMap.put(SettingKey.CLOSED_CAPTIONS_TEXT_COLOR, textColorSettingHandler);
        settingHandlerMap.put(SettingKey.CLOSED_CAPTIONS_TEXT_BACKGROUND_COLOR, textBackgroundColorSettingHandler);
        settingHandlerMap.put(SettingKey.CLOSED_CAPTIONS_WINDOW_BACKGROUND_COLOR, windowBackgroundColorSettingHandler);
        // The toggle is added last, but HashMap iteration does not follow insertion order, so
        // callers iterating the map get no fixed order.
        settingHandlerMap.put(SettingKey.CLOSED_CAPTIONS_TOGGLE, toggleSettingHandler);
    }

    /**
     * Returns the shared instance and builds it on the first call. For example, if two threads
     * both see null, one takes the lock and builds while the other waits. The waiting thread then
     * rechecks, sees the built object and skips construction.
     */
    public static ClosedCaptionsSettingHandlers getInstance() {
        // The unlocked check lets every call after the first return without taking the class lock.
        if(sInstance == null) {
            synchronized (ClosedCaptionsSettingHandlers.class) {
                // This second check inside the lock stops a thread that waited for the lock from
                // building a second instance.
                if(sInstance == null) {
                    sInstance = new ClosedCaptionsSettingHandlers();
                }
            }
        }

        return sInstance;
    }
}
