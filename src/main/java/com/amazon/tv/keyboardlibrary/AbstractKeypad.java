package com.amazon.tv.keyboardlibrary;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import com.amazon.tv.UnhandledException;

/**
 * An interface defining a keypad group used by the keyboard.
 */
public abstract class AbstractKeypad {
    private static final String TAG = AbstractKeypad.class.getSimpleName();

    public static enum FocusDirection {
        FOCUS_NO_CHANGE,
        FOCUS_UP,
        FOCUS_DOWN
    }

    protected int mCurrentDevice;

    /** Reference to the keyboard, which this controller is controlling. */
    protected AmazonKeyboard mParentKeyboard;

    /**
     * A non-null parent keyboard is told about this keypad during construction, so the subclass
     * constructor has not finished when setCustomKeypad runs. A null parent leaves mParentKeyboard
     * null, and subclasses must allow for that.
     */
    public AbstractKeypad(final AmazonKeyboard parentKeyboard, final Resources r, final XmlResourceParser xml) {
        if (parentKeyboard != null) {
            mParentKeyboard = parentKeyboard;
            mParentKeyboard.setCustomKeypad(this);
        }
    }

    /**
     * Creates a new instance of a keypad controller
     *
     * @param parentKeyboard
     *            The parent keyboard of the keypad
     * @param resources
     *            The application's resources
     * @param xmlParser
     *            The XML parser used to initialize the keypad
     * @return The keypad, or null if it could not be created
     */
    @Nullable
    public static AbstractKeypad newInstance(final AmazonKeyboard parentKeyboard, final Resources resources,
            final XmlResourceParser xmlParser) {
        // Stays null on any failure path below, so callers must handle a null keypad. Missing
        // resources, a missing parser, a missing keypadClass attribute and reflection errors all
        // give null.
        AbstractKeypad keypad = null;
        if (resources != null && xmlParser != null) {
            final AttributeSet attr = Xml.asAttributeSet(xmlParser);

            TypedArray a = resources.obtainAttributes(attr, R.styleable.Keyboard_ExtraKeypad);
            if (a != null) {
                String keypadClass = a.getString(R.styleable.Keyboard_ExtraKeypad_keypadClass);
                if (keypadClass != null) {
                    try {
                        // asSubclass throws ClassCastException if the named class does not extend
                        // AbstractKeypad. That exception reaches the generic catch below rather
                        // than a dedicated one.
                        Class<? extends AbstractKeypad> klass = Class.forName(keypadClass).asSubclass(AbstractKeypad.class);
                        if (klass != null) {
                            // The subclass must declare a public constructor with exactly this
                            // (AmazonKeyboard, Resources, XmlResourceParser) signature. Changing
                            // the parameter list here breaks every keypad named in layout XML.
                            Constructor<? extends AbstractKeypad> keypadConstructor = klass.getConstructor(AmazonKeyboard.class, Resources.class, XmlResourceParser.class);
                            keypad = keypadConstructor.newInstance(parentKeyboard, resources, xmlParser);
                        }
                    } catch (ClassNotFoundException e) {
                        Log.w(TAG, "Couldn't find class '" + keypadClass + "' to instantiate custom Keypad.");
                    } catch (NoSuchMethodException e) {
                        Log.w(TAG, "Class '" + keypadClass + "' does not have the correct constructor: AbstractKeypad(AmazonKeyboard, Resources, XmlResourceParser)");
                    } catch (InvocationTargetException e) {
                        Log.w(TAG, "Fail to invoke '" + keypadClass + "' constructor: AbstractKeypad(AmazonKeyboard, Resources, XmlResourceParser)", e);
                    } catch (InstantiationException e) {
                        Log.w(TAG, "Couldn't instantiate '" + keypadClass + "' object.");
                    } catch (IllegalAccessException e) {
                        Log.w(TAG, "Couldn't access '" + keypadClass + "' constructor (perhaps it's not public?).");
                    } catch (Exception e) {
                        UnhandledException.onException(TAG, e);
                    }
                }

                // Recycled on every path once obtained, including when no class name is given or
                // instantiation fails.
                a.recycle();
            }
        }
        return keypad;
    }

    public abstract void configureFromBundle(@NonNull final Context context, @NonNull final Bundle extras, @Nullable final String panelType);

    public boolean hasFocus() {
        return false;
    }

    /**
     * The default sends focus down on any key event. Keypads that hold focus should override this.
     */
    public FocusDirection onFocusChanged(@NonNull final KeyEvent event) {
        return AbstractKeypad.FocusDirection.FOCUS_DOWN;
    }

    public boolean hasTargetFocus() {
        return false;
    }

    public int getTargetFocus() {
        return 0;
    }

    /** Whether this keypad has finished initializing. */
    public boolean isReady() {
        // The default reports ready at once. Subclasses that load asynchronously override this.
        return true;
    }

    /**
     * @param focusDirection Input focus request relative to this keypad.
     */
    public void onFocusAcquired(@NonNull final FocusDirection focusDirection) {}

    public void onFocusLost(@NonNull final FocusDirection focusDirection) {}

    public abstract void registerOnKeypadTaskFinishListener(@NonNull final OnKeypadTaskFinishListener listener);

    public abstract void unregisterOnKeypadTaskFinishListener();

    public void setCurrentDevice(final int currentDevice) {
        mCurrentDevice = currentDevice;
    }

    public boolean hasInitialFocus() {
        return false;
    }

    public void setInitialFocus() {}

    public AccessibilityNodeInfo createAccessibilityCustomNodeInfo(@NonNull final View root, final int virtualViewId) {
        return null;
    }

    public void onAccessibilityNodeInfoCreated(@NonNull final View root, @NonNull final AccessibilityNodeInfo result) {}

    @NonNull
    public abstract Rect getMinimalBounds();

    /**
     * @param selectionKey The KeyCode from the keyboardKeyList associated with this keypad.
     *
     * @return true if this keypad has handled the press.
     */
    public boolean onSelectionPressed(final int selectionKey) {
        return false;
    }

    public void onSelectionReleased() {}

    public boolean handleKeyEvent(@NonNull final KeyEvent keyEvent) {
        return false;
    }

    public int getDescriptionHintId(@NonNull final AmazonKeyboardView parentView) {
        return 0;
    }

    /**
     * @return A list of consumed key events, meaning that other keypads listening for key events should ignore these Key Event codes.
     */
    @NonNull
    public int[] getPressedCodes() {
        // A new empty array on each call, so the default keypad consumes no key codes.
        return new int[0];
    }

    public void reset() {}

    public abstract void onDraw(final Canvas g, final Rect clipRegion);

    public interface OnKeypadTaskFinishListener {
        /**
         * Bundle key under which onFinish receives the key code that started the task.
         */
        String KEYCODE_KEY = "KEYCODE_KEY";

        /**
         * @param bundle The bundle that is passed contains the result of the finished
         *               task, and the keycode that is generating this task.
         */
        void onFinish(final Bundle bundle);
    }
}
