/*
 * Gives each named UI element a random UUID and reports appear and click events to a Ceviche
 * tracker, tagging every event with the element's own id and its parent's id. mIdMapper maps an
 * element name to its id, and mChildrenMapper maps a parent name to the set of child names
 * reported under it. Both maps are shared by every call on the single instance. Each track call
 * registers the child under its parent, resolves both ids (creating them on first use) and then
 * hands the filled event properties to mCeviche.
 */
package com.amazon.tv.settingslib.analytics;

import android.text.TextUtils;
import android.util.Log;

import com.amazon.ceviche.Ceviche;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Tracks Ceviche appear and click events for settings UI elements.
 */
public final class CevicheMetrics {
    /**
     * Maps element name to UUID string. An entry lasts until teardownMappers removes it, so
     * repeated events for the same name reuse one id.
     */
    public final HashMap mIdMapper = new HashMap<>();
    /**
     * Maps a parent name to a Set of child names. It is read only by teardownMappers, to know
     * which child ids to drop along with the parent.
     */
    public final HashMap mChildrenMapper = new HashMap<>();
    /**
     * While this is null, every track method logs and returns without recording anything.
     */
    public Ceviche mCeviche;

    public static volatile CevicheMetrics sInstance;

    /** Returns the single instance of this metrics helper. */
    public static CevicheMetrics getInstance() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock.
        if (sInstance == null) {
            synchronized (CevicheMetrics.class) {
                if (sInstance == null) {
                    sInstance = new CevicheMetrics();
                }
            }
        }
        return sInstance;
    }

    /** Adds child for provided parent. */
    public final void addChildForParent(String parentName, String childName) {
        final HashMap children = mChildrenMapper;
        final Set childrenSet;
        // Reuses the parent's existing set or starts a new one. Because it is a Set, reporting the
        // same child twice under one parent stores it once.
        if (children.containsKey(parentName)) {
            childrenSet = (Set) children.get(parentName);
        } else {
            childrenSet = new HashSet<>();
        }
        childrenSet.add(childName);
        children.put(parentName, childrenSet);
    }

    /**
     * Adds a new view to the mIdMapper if it is not already present and returns the UUID associated
     * with this view.
     *
     * @param uiElementName Name of the view.
     * @return UUID of the view.
     */
    public final String getOrCreateUiId(String uiElementName) {
        final HashMap idMapper = mIdMapper;
        // The first lookup fixes the id for a name until teardown. For example, two clicks on
        // "wifi" both carry the same UUID.
        if (!idMapper.containsKey(uiElementName)) {
            idMapper.put(uiElementName, UUID.randomUUID().toString());
        }
        if (TextUtils.isEmpty(uiElementName)) {
            throw new IllegalArgumentException("UI element name cannot be null or empty");
        }
        return (String) idMapper.get(uiElementName);
    }

    /**
     * Removes children and mapping for the specific view.
     *
     * @param uiElementName Name for the view.
     */
    public final void teardownMappers(String uiElementName) {
        final HashMap children = mChildrenMapper;
        if (children.containsKey(uiElementName)) {
            // Only direct children lose their ids here; their own entries in mChildrenMapper stay
            // in place.
            for (Object obj : (Set) children.get(uiElementName)) {
                mIdMapper.remove((String) obj);
            }
            children.remove(uiElementName);
        }
        // The name's id is removed even when it was never a parent, so its next lookup gets a new
        // UUID.
        mIdMapper.remove(uiElementName);
    }

    /**
     * Tracks Ceviche appear event calls.
     *
     * @param propsBuilder Event properties to use to track event.
     * @param parentName   Parent of view sending event.
     */
    public final void trackAppearEvent(SettingsEventProps.BaseBuilder propsBuilder,
                                    String parentName) {
        // This check runs before the Ceviche check, so an empty parent name throws even while
        // tracking is not ready.
        if (TextUtils.isEmpty(parentName)) {
            throw new IllegalArgumentException("Parent name cannot be null or empty");
        }
        if (mCeviche == null) {
            Log.i("CevicheMetrics", "Ceviche not initialized yet.");
            return;
        }

        boolean isScreen =
                propsBuilder instanceof SettingsEventProps.ScreenEventPropsBuilder;
        String uiElementName = propsBuilder.mUiElementName;
        // When a screen appears again, its old id and its children's ids are dropped before it is
        // re-registered, so each appearance of a screen gets a fresh UUID.
        if (isScreen) {
            teardownMappers(uiElementName);
        }
        addChildForParent(parentName, uiElementName);
        Ceviche ceviche = mCeviche;
        // The element's id is resolved before the parent's, and both are created if absent, so a
        // parent never reported itself still gets an id on its child's first event.
        propsBuilder.updateEventProps("id", getOrCreateUiId(uiElementName));
        SettingsEventProps.BaseBuilder builder = propsBuilder.getBuilder();
        builder.updateEventProps("parent", getOrCreateUiId(parentName));
        SettingsEventProps.BaseBuilder builder2 = builder.getBuilder();
        // Every builder shown returns itself from getBuilder, so builder2 is propsBuilder and
        // these are the properties just filled.
        ceviche.trackAppear(builder2.mProps.mEventProps);
    }

    /**
     * Tracks Ceviche click event calls.
     *
     * @param propsBuilder Event properties to use to track event.
     * @param parentName   Parent of view sending event.
     */
    public final void trackClickEvent(SettingsEventProps.ActionEventPropsBuilder propsBuilder,
                                    String parentName) {
        if (TextUtils.isEmpty(parentName)) {
            throw new IllegalArgumentException("Parent name cannot be null or empty");
        }
        if (mCeviche == null) {
            Log.i("CevicheMetrics", "Ceviche not initialized yet.");
            return;
        }

        // Click events follow the same steps as appear events but never tear down mappings,
        // whatever the builder type.
        String uiElementName = propsBuilder.mUiElementName;
        addChildForParent(parentName, uiElementName);
        Ceviche ceviche = mCeviche;
        propsBuilder.updateEventProps("id", getOrCreateUiId(uiElementName));
        propsBuilder.updateEventProps("parent", getOrCreateUiId(parentName));
        ceviche.trackClick(propsBuilder.mProps.mEventProps);
    }

    /**
     * Tracks Ceviche click event calls.
     *
     * @param propsBuilder Event properties to use to track event.
     * @param parentName   Parent of view sending event.
     */
    public final void trackClickEvent(SettingsEventProps.InputEventPropsBuilder propsBuilder,
                                    String parentName) {
        if (TextUtils.isEmpty(parentName)) {
            throw new IllegalArgumentException("Parent name cannot be null or empty");
        }
        if (mCeviche == null) {
            Log.i("CevicheMetrics", "Ceviche not initialized yet.");
            return;
        }

        String uiElementName = propsBuilder.mUiElementName;
        addChildForParent(parentName, uiElementName);
        Ceviche ceviche = mCeviche;
        propsBuilder.updateEventProps("id", getOrCreateUiId(uiElementName));
        propsBuilder.updateEventProps("parent", getOrCreateUiId(parentName));
        ceviche.trackClick(propsBuilder.mProps.mEventProps);
    }
}
