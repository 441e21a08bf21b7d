/*
 * Wraps a Ceviche EventProps map and provides builders that pre-fill it for one kind of settings
 * event each. Each concrete builder keeps the element name, writes a fixed "name" kind and the
 * element's name on construction, and returns itself from getBuilder. Callers then add more keys
 * with updateEventProps and pass mProps.mEventProps to the tracker.
 */
package com.amazon.tv.settingslib.analytics;

import android.text.TextUtils;

import com.amazon.ceviche.EventProps;

import java.util.Map;

public final class SettingsEventProps {
    /**
     * Each builder owns one instance of this class through mProps, so every event gets its own
     * map.
     */
    public final EventProps mEventProps = new EventProps();

    /**
     * Builder for action events.
     */
    public static final class ActionEventPropsBuilder extends BaseBuilder {
        public ActionEventPropsBuilder(String itemName) {
            super(itemName);
            updateEventProps("name", "ActionOption");
            updateEventProps("optionName", itemName);
        }

        @Override
        public final BaseBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Builder for input events.
     */
    public static final class InputEventPropsBuilder extends BaseBuilder {
        public InputEventPropsBuilder(String inputElementName) {
            super(inputElementName);
            updateEventProps("name", "InputOption");
            updateEventProps("optionName", inputElementName);
        }

        @Override
        public final BaseBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Builder for Status events.
     */
    public static final class StatusEventPropsBuilder extends BaseBuilder {
        public StatusEventPropsBuilder(String itemName) {
            super(itemName);
            updateEventProps("name", "StatusOption");
            updateEventProps("optionName", itemName);
        }

        @Override
        public final BaseBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Builder for Screen events.
     */
    public static final class ScreenEventPropsBuilder extends BaseBuilder {
        public ScreenEventPropsBuilder(String screenId) {
            super(screenId);
            updateEventProps("name", "SettingScreen");
            // Screen builders store their id under "screenId" instead of "optionName".
            updateEventProps("screenId", screenId);
        }

        @Override
        public final BaseBuilder getBuilder() {
            return this;
        }
    }

    /**
     * Base builder holding the event properties of a named UI element.
     */
    public abstract static class BaseBuilder< B extends BaseBuilder> {
        public final SettingsEventProps mProps = new SettingsEventProps();
        /**
         * CevicheMetrics uses this name as the key for id lookup and parent registration.
         */
        public final String mUiElementName;

        public BaseBuilder(String uiElementName) {
            this.mUiElementName = uiElementName;
        }

        public abstract B getBuilder();

        public final void updateEventProps(String key, String value) {
            // Empty keys and null values are dropped without notice, but an empty-string value is
            // still stored.
            if (!TextUtils.isEmpty(key) && value != null) {
                this.mProps.mEventProps.put(key, value);
            }
        }

        /**
         * The whole map is always stored under the single key "settingsProperties". A null map is
         * skipped, while an empty map is still stored.
         */
        public final void updateEventProps(Map propsMap) {
            if (!TextUtils.isEmpty("settingsProperties") && propsMap != null) {
                this.mProps.mEventProps.putStringMap("settingsProperties", propsMap);
            }
        }
    }

    /**
     * Creates a builder for an input event of the named item.
     */
    public static InputEventPropsBuilder getInputEventPropsBuilder(String itemName) {
        // These factories reject null or empty names; calling a builder constructor directly skips
        // this check.
        if (TextUtils.isEmpty(itemName)) {
            throw new IllegalArgumentException("Input item name cannot be empty");
        }
        return new InputEventPropsBuilder(itemName);
    }

    public static ScreenEventPropsBuilder getScreenEventPropsBuilder(String screenId) {
        if (TextUtils.isEmpty(screenId)) {
            throw new IllegalArgumentException("ScreenId cannot be empty");
        }
        return new ScreenEventPropsBuilder(screenId);
    }
}
