/*
 * Turns settings layout nodes and screen transitions into Ceviche event builders and forwards them
 * to a shared CevicheMetrics. Metric names and paths pass through replaceKeySuffix first, so
 * "wifi_key" and "wifi" report as the same element and share one id. Appear methods send input
 * events carrying the current value. Toggle and selection methods send click events carrying both
 * the current and the new value. Screen appear and disappear events bracket a screen, and the
 * disappear side tears down the screen's ids after reporting it.
 */
package com.amazon.tv.settingslib.analytics;

import android.text.TextUtils;
import android.util.Log;

import com.amazon.tv.settingslib.Layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Builds Ceviche events for settings layouts and passes them to CevicheMetrics.
 */
public final class CevicheMetricsHelper {

    /**
     * All id bookkeeping happens in this shared instance, so helpers built on the same instance
     * see the same ids.
     */
    public final CevicheMetrics mCevicheMetrics;

    public CevicheMetricsHelper(
            CevicheMetrics cevicheMetrics) {
        this.mCevicheMetrics = cevicheMetrics;
    }

    // Helps unwrap layouts
    public static ArrayList getFlattenedChildren(Layout.LayoutGetter layoutGetter) {
        // Recurses into each nested getter, calling get() each time, so leaves come out
        // depth-first and the getters themselves are left out. For example, [A, G(B, G2(C)), D]
        // yields [A, B, C, D].
        ArrayList children = new ArrayList<>();
        for (Layout.LayoutTreeNode layoutTreeNode : layoutGetter.get().mChildren) {
            if (layoutTreeNode instanceof Layout.LayoutGetter) {
                children.addAll(getFlattenedChildren((Layout.LayoutGetter) layoutTreeNode));
            } else {
                children.add(layoutTreeNode);
            }
        }
        return children;
    }

    /** Strips the _key suffix and appends _selection. */
    public static String getOptionNameForSelectionGroup(String metricName) {
        // For example, "display_key" and "display" both become "display_selection".
        return replaceKeySuffix(metricName) + "_selection";
    }

    /** Gets rid of the _key suffix. */
    public static String replaceKeySuffix(String metricName) {
        // Only one trailing "_key" is removed: "a_key_key" becomes "a_key". A name such as "key"
        // is returned unchanged because it does not end with "_key".
        if (!metricName.endsWith("_key")) {
            return metricName;
        }
        return metricName.substring(0, metricName.length() - "_key".length());
    }

    /** Generates Action Click Event. */
    public final void emitActionClickEvent(String layoutNodeMetricName, String layoutNodePath) {
        String actionItemName = replaceKeySuffix(layoutNodeMetricName);
        // The check runs after stripping, so a name of exactly "_key" also throws.
        if (TextUtils.isEmpty(actionItemName)) {
            throw new IllegalArgumentException("Action Item name cannot be empty");
        }
        SettingsEventProps.ActionEventPropsBuilder actionEventPropsBuilder = new SettingsEventProps.ActionEventPropsBuilder(actionItemName);
        CevicheMetrics cevicheMetrics = this.mCevicheMetrics;
        // The path is stripped as well, so the parent id matches the one used when the same path
        // is reported without the suffix.
        cevicheMetrics.trackClickEvent(actionEventPropsBuilder, replaceKeySuffix(layoutNodePath));
    }

    /** Emits appear events for each header child. */
    public final void emitAppearEventForChildren(Layout.Header layoutHeader) {
        // The header's metric name goes in unstripped; emitAppearEventOfChild strips it before
        // using it as the parent.
        String metricName = layoutHeader.mMetricName;
        for (Layout.LayoutTreeNode layoutTreeNode : layoutHeader.mChildren) {
            if (layoutTreeNode instanceof Layout.LayoutGetter) {
                for (Object layoutTreeNodeObject : getFlattenedChildren((Layout.LayoutGetter) layoutTreeNode)) {
                    emitAppearEventOfChild((Layout.LayoutTreeNode) layoutTreeNodeObject, metricName);
                }
            } else {
                emitAppearEventOfChild(layoutTreeNode, metricName);
            }
        }
    }

    public final void emitAppearEventOfChild(Layout.LayoutTreeNode child, String layoutNodePath) {
        String currentValue;
        SettingsEventProps.BaseBuilder builder;
        // Nodes with events disabled report nothing. Node kinds other than Switch and
        // SelectionGroup are skipped silently.
        if (!child.mCevicheEventsEnabled) {
            return;
        }
        CevicheMetrics cevicheMetrics = this.mCevicheMetrics;
        if (child instanceof Layout.Switch) {
            Layout.Switch switchObj = (Layout.Switch) child;
            if (switchObj.getSwitchState()) {
                currentValue = "ON";
            } else {
                currentValue = "OFF";
            }
            String option = replaceKeySuffix(switchObj.mMetricName);
            builder = SettingsEventProps.getInputEventPropsBuilder(option);
            builder.updateEventProps("currentSettingValue", currentValue);
            cevicheMetrics.trackAppearEvent(builder, replaceKeySuffix(layoutNodePath));
        } else if (child instanceof Layout.SelectionGroup) {
            String optionName = ((Layout.SelectionGroup) child).getTitle();
            // The event is named after the group path, not the option. For example, path
            // "sound_key" gives element "sound_selection" with parent "sound", and the group's
            // title becomes the current value.
            String groupName = getOptionNameForSelectionGroup(layoutNodePath);
            builder = SettingsEventProps.getInputEventPropsBuilder(groupName);
            builder.updateEventProps("currentSettingValue", optionName);
            cevicheMetrics.trackAppearEvent(builder, replaceKeySuffix(layoutNodePath));
        }
    }

    /** Appear event of the selection group under the header with this key, with its selected option. */
    public final void emitSelectionGroupAppearEventForKey(String layoutNodePath, String currentSettingValue) {
        SettingsEventProps.BaseBuilder builder = SettingsEventProps.getInputEventPropsBuilder(
                getOptionNameForSelectionGroup(layoutNodePath));
        builder.updateEventProps("currentSettingValue", currentSettingValue);
        this.mCevicheMetrics.trackAppearEvent(builder, replaceKeySuffix(layoutNodePath));
    }

    /** Screen Appearance Ceviche event. */
    public final void emitScreenAppearEvent(String screenId, String parentId) {
        // An empty map still writes a settingsProperties entry, because updateEventProps(Map)
        // skips only null.
        Map params = Collections.EMPTY_MAP;
        SettingsEventProps.BaseBuilder propsBuilder = SettingsEventProps.getScreenEventPropsBuilder(replaceKeySuffix(screenId));
        propsBuilder.updateEventProps(params);
        CevicheMetrics cevicheMetrics = this.mCevicheMetrics;
        String newValue = replaceKeySuffix(parentId);
        // A screen builder sent through trackAppearEvent clears the screen's earlier ids before
        // new ones are issued.
        cevicheMetrics.trackAppearEvent(propsBuilder, newValue);
    }

    /** Screen Disappearance Ceviche event without any additional parameters. */
    public final void emitScreenDisappearEvent(String screenId) {
        emitScreenDisappearEvent(screenId, Collections.emptyMap());
    }

    /** Generates Selection Change Event. */
    public final void emitSelectionChangeEvent(String title, String currentSettingValue,
                                         String newSettingValue) {
        // The title is checked before the suffix is added, because getOptionNameForSelectionGroup
        // would turn an empty title into the non-empty "_selection".
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("Header name cannot be null or empty");
        }

        String metricName = getOptionNameForSelectionGroup(title);
        // metricName already ends in "_selection", so this strip leaves it unchanged.
        SettingsEventProps.InputEventPropsBuilder builder = SettingsEventProps.getInputEventPropsBuilder(replaceKeySuffix(metricName));
        builder.updateEventProps("currentSettingValue", currentSettingValue);
        builder.updateEventProps("newSettingValue", newSettingValue);
        CevicheMetrics cevicheMetrics = this.mCevicheMetrics;
        String newValue = replaceKeySuffix(title);
        cevicheMetrics.trackClickEvent(builder, newValue);
    }

    /** Emits appear event for a switch. */
    public final void emitSwitchAppearEvent(String metricName, String layoutHeaderPath, boolean state) {
        String currentValue;
        if (state) {
            currentValue = "ON";
        } else {
            currentValue = "OFF";
        }
        SettingsEventProps.BaseBuilder builder = SettingsEventProps.getInputEventPropsBuilder(replaceKeySuffix(metricName));
        builder.updateEventProps("currentSettingValue", currentValue);
        CevicheMetrics cevicheMetrics = this.mCevicheMetrics;
        String newValue = replaceKeySuffix(layoutHeaderPath);
        cevicheMetrics.trackAppearEvent(builder, newValue);
    }

    /** Emits appear event for a switch; the same with the state before the header path. */
    public final void emitSwitchAppearEvent(String metricName, boolean state, String layoutHeaderPath) {
        emitSwitchAppearEvent(metricName, layoutHeaderPath, state);
    }

    /** Switch Toggled Event; the same with the state (before the toggle) before the header path. */
    public final void emitSwitchToggleEvent(String metricName, boolean state, String layoutHeaderPath) {
        emitSwitchToggleEvent(metricName, layoutHeaderPath, state);
    }

    /** Switch Toggled Event for the switch, from the state it shows before the toggle. */
    public final void emitSwitchToggleEvent(Layout.Switch aSwitch, String layoutHeaderPath) {
        emitSwitchToggleEvent(aSwitch.mMetricName, layoutHeaderPath, aSwitch.getSwitchState());
    }

    /** Generates Switch Toggled Event. */
    public final void emitSwitchToggleEvent(String metricName, String layoutHeaderPath, boolean state) {
        String currentValue;
        String newValue;
        // state is the value before the toggle. For example, true reports current "ON" and new
        // "OFF".
        if (state) {
            currentValue = "ON";
        } else {
            currentValue = "OFF";
        }
        if (state) {
            newValue = "OFF";
        } else {
            newValue = "ON";
        }
        SettingsEventProps.InputEventPropsBuilder builder = SettingsEventProps.getInputEventPropsBuilder(replaceKeySuffix(metricName));
        builder.updateEventProps("currentSettingValue", currentValue);
        builder.updateEventProps("newSettingValue", newValue);
        CevicheMetrics cevicheMetrics = this.mCevicheMetrics;
        String replace = replaceKeySuffix(layoutHeaderPath);
        cevicheMetrics.trackClickEvent(builder, replace);
    }

    /** Screen Disappearance Ceviche event with additional settings properties. */
    public final void emitScreenDisappearEvent(String screenId,
                                         Map<String, String> settingsProperties) {
        SettingsEventProps.BaseBuilder builder = SettingsEventProps.getScreenEventPropsBuilder(replaceKeySuffix(screenId));
        builder.updateEventProps(settingsProperties);
        CevicheMetrics cevicheMetrics = this.mCevicheMetrics;
        // This path reads mCeviche directly instead of going through a track method, but it keeps
        // the same guard: with no tracker it only logs.
        if (cevicheMetrics.mCeviche == null) {
            Log.i("CevicheMetrics", "Ceviche not initialized yet.");
        } else {
            String uiElementName = builder.mUiElementName;
            // The id is read before teardown, so the disappear event carries the id the screen had
            // while shown; a screen never reported before gets a new id here. Teardown then drops
            // that id together with the children's ids.
            builder.updateEventProps("id", cevicheMetrics.getOrCreateUiId(uiElementName));
            cevicheMetrics.teardownMappers(uiElementName);
            cevicheMetrics.mCeviche.trackDisappear(builder.mProps.mEventProps);
        }
    }

    /** Generates Action Click Event. */
    public final void emitActionClickEvent(String layoutNodeMetricName, String layoutNodePath,
                                     String input) {
        String actionItemName = replaceKeySuffix(layoutNodeMetricName);
        if (TextUtils.isEmpty(actionItemName)) {
            throw new IllegalArgumentException("Action Item name cannot be empty");
        }
        SettingsEventProps.ActionEventPropsBuilder actionEventPropsBuilder = new SettingsEventProps.ActionEventPropsBuilder(actionItemName);
        CevicheMetrics cevicheMetrics = this.mCevicheMetrics;
        // A null input is dropped by updateEventProps, which leaves the event the same as the
        // two-argument overload's.
        actionEventPropsBuilder.updateEventProps("userInteraction", input);
        cevicheMetrics.trackClickEvent(actionEventPropsBuilder, replaceKeySuffix(layoutNodePath));
    }
}
