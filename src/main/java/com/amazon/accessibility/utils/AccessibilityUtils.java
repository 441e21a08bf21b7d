package com.amazon.accessibility.utils;

import android.view.View;

import com.amazon.accessibility.AmazonAccessibilityDelegate;

import java.lang.reflect.Field;

/** This class contains methods related to accessibility. */
final public class AccessibilityUtils {
    /**
     * This method returns the View's existing AccessibilityDelegate, or null if none exists.
     */
    private static View.AccessibilityDelegate extractAccessibilityDelegate(View view) {
        View.AccessibilityDelegate delegate = null;
        try {
            Field mAccessibilityDelegateField = View.class.getDeclaredField("mAccessibilityDelegate");
            mAccessibilityDelegateField.setAccessible(true);
            delegate = (View.AccessibilityDelegate) mAccessibilityDelegateField.get(view);
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }
        return delegate;
    }

    /**
     * Set the AccessibilityDelegate on the view to the AmazonAccessibilityDelegate. The original
     * AccessibilityDelegate will be retrieved and set as the mOriginalDelegate field in the
     * AmazonAccessibilityDelegate.
     */
    public static void setAmazonAccessibilityDelegate(View view,
            AmazonAccessibilityDelegate amazonAccessibilityDelegate) {
        amazonAccessibilityDelegate.mOriginalDelegate = extractAccessibilityDelegate(view);
        view.setAccessibilityDelegate(amazonAccessibilityDelegate);
    }
}
