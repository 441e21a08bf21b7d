package com.amazon.tv.settingslib.cleanup;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Helper class for cleaning up the InputMethodManager which has a bug that leaks the mServedView variable.
 * Details: The view that requested input is set as a reference to ServedView. If this view is not cleared
 *          before the view is detached from the window and finished, we would leak this view
 */

public final class InputMethodManagerCleanup {
    /**
     * The fields are checked in this order. Each is cleared only if it holds a View whose context
     * is the given one. A name that does not exist on the device is logged and skipped.
     */
    private static final String[] IMM_FIELDS_TO_CLEAR = {"mCurRootView", "mServedView", "mNextServedView"};

    /**
     * This method removes the leaked views related to input method manager which might have a reference
     * to the provided context
     *
     * @param imContext Context of the provided view
     */
    public static void fixFocusedViewLeak(final Context imContext) {
        // Only applies to SDK 22 and below
        if (Build.VERSION.SDK_INT > 22) {
            // From SDK 23 on, this returns at once and changes nothing.
            return;
        }

        final Object inputManager = imContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager == null) {
            Log.e("InputMethodManagerClean", "Unable to retrieve Input Method Manager");
            return;
        }

        final Class<?> inputManagerClass = inputManager.getClass();
        Field mH = null;
        try {
            // mH is used only as the lock object below. Without it, no field is cleared.
            mH = inputManagerClass.getDeclaredField("mH");

            if (!mH.isAccessible()) {
                mH.setAccessible(true);
            }
        } catch (NoSuchFieldException aEx0) {
            Log.e("InputMethodManagerClean", "mH field not found");
            return;
        } catch (SecurityException aEx1) {
            Log.e("InputMethodManagerClean", "The desired class's class loader is different; field= mH; class name=" + inputManagerClass.getName(), aEx1);
            return;
        }

        Object valueMh = null;
        try {
            valueMh = mH.get(inputManager);
        } catch (IllegalAccessException aEx0) {
            Log.e("InputMethodManagerClean", "The field is inaccessible or final; field= mH", aEx0);
            return;
        } catch (IllegalArgumentException aEx2) {
            Log.e("InputMethodManagerClean", "The field and the desired class mismatch; field= mH; class name=" + inputManagerClass.getName(), aEx2);
            return;
        } catch (ExceptionInInitializerError aEx3) {
            Log.e("InputMethodManagerClean", "Initialisation of the field failed; field= mH; class name=" + inputManagerClass.getName(), aEx3);
            return;
        }

        // A null mH leaves nothing to lock on, so the whole cleanup is skipped.
        if (valueMh == null) {
            Log.e("InputMethodManagerClean", "mH field is null");
            return;
        }

        // Remove reference to our view from the fields in IMM listed
        for (final String imField : IMM_FIELDS_TO_CLEAR) {
            // Each field has its own try, so a failure on one field still lets the remaining
            // fields be checked.
            try {
                Field aField = inputManagerClass.getDeclaredField(imField);

                if (!aField.isAccessible()) {
                    aField.setAccessible(true);
                }

                // Check we're not leaking the view that's being detached
                synchronized (valueMh) {
                    // Reading and clearing under the mH monitor keeps the check and the clear
                    // together against other code that locks the same object.
                    Object valueCurRootView = aField.get(inputManager);

                    if (valueCurRootView == null || !(valueCurRootView instanceof View)) {
                        continue;
                    }

                    // This is an identity compare. Only a view whose context is this exact object
                    // is cleared; a view built on a wrapper of it is left alone.
                    if (((View) valueCurRootView).getContext() == imContext) {
                        // Our view is leaking: clear from IMM
                        aField.set(inputManager, null);
                        Log.i("InputMethodManagerClean", "Removing the leaked view reference; field= " + imField);
                    }
                }
            } catch (NoSuchFieldException aEx0) {
                Log.e("InputMethodManagerClean", "The field is not present; field= " + imField, aEx0);
            } catch (IllegalAccessException aEx1) {
                Log.e("InputMethodManagerClean", "The field is inaccessible or final; field= " + imField, aEx1);
            } catch (IllegalArgumentException aEx2) {
                Log.e("InputMethodManagerClean", "The field and the desired class mismatch; field= " + imField + "; class name=" + inputManagerClass.getName(),
                        aEx2);
            } catch (ExceptionInInitializerError aEx3) {
                Log.e("InputMethodManagerClean", "Initialisation of the field failed; field= " + imField + "; class name=" + inputManagerClass.getName(),
                        aEx3);
            } catch (SecurityException aEx4) {
                Log.e("InputMethodManagerClean", "The desired class's class loader is different; field= " + imField + "; class name=" + inputManagerClass.getName(),
                        aEx4);
            }
        }
    }
}
