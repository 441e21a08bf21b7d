/*
 * Shows a vertical list of text options as a single-choice keypad, with one equal-height row per
 * option, and reports the chosen option's characters as key codes. The constructor reads
 * background, icon, font, color, size, spacing, padding and target focus from the keyboard XML.
 * configureFromBundle then loads the option list and the initial checked option. Up and down keys
 * move mIndex and each Option's mSelected flag. A selection press marks an option pressed and
 * checked and unchecks the previous one, and getPressedCodes hands out the stored codes once.
 * onDraw and the accessibility methods derive each option's drawable state and bounds from these
 * flags and from the option count.
 */
package com.amazon.tv.keyboardlibrary;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RadioButton;

import com.amazon.tv.util.FontUtils;

import java.lang.ref.Reference;
import java.util.ArrayList;

/**
 * A keypad that lets the user pick one of a list of options
 */
public class SelectionKeypad extends AbstractKeypad {

    /**
     * Fallback passed to getDimensionOrFraction when the XML sets no textSize.
     */
    private static final int DEFAULT_TEXT_SIZE = 28;

    // Virtual view id of the first option; the following options use consecutive ids
    private static final int OPTION_VIRTUAL_VIEW_ID_BASE = 4112;

    /**
     * Sentinel used in place of null for "no option". getOption returns it for out-of-range
     * indices, so callers can read and write its flags without null checks. Option.isNull compares
     * against this exact instance.
     */
    private static final Option sNullOption = new Option("<NULL>");

    // Drawable states applied to each option
    private static final int[] OPTION_STATE_DISABLED = new int[]{};
    private static final int[] OPTION_STATE_NORMAL_ON = new int[]{
            android.R.attr.state_enabled,
            android.R.attr.state_checkable,
            android.R.attr.state_checked
    };
    private static final int[] OPTION_STATE_NORMAL_OFF = new int[]{
            android.R.attr.state_enabled,
            android.R.attr.state_checkable
    };
    private static final int[] OPTION_STATE_PRESSED_ON = new int[]{
            android.R.attr.state_pressed,
            android.R.attr.state_enabled,
            android.R.attr.state_checkable,
            android.R.attr.state_checked
    };
    private static final int[] OPTION_STATE_PRESSED_OFF = new int[]{
            android.R.attr.state_pressed,
            android.R.attr.state_enabled,
            android.R.attr.state_checkable
    };
    private static final int[] OPTION_STATE_FOCUSED_ON = new int[]{
            android.R.attr.state_focused,
            android.R.attr.state_enabled,
            android.R.attr.state_checkable,
            android.R.attr.state_checked
    };
    private static final int[] OPTION_STATE_FOCUSED_OFF = new int[]{
            android.R.attr.state_focused,
            android.R.attr.state_enabled,
            android.R.attr.state_checkable
    };
    /**
     * Every state set an option can take; the constructor walks all of them to size the icon to
     * its largest state.
     */
    private static final int[][] OPTION_STATES = {
            OPTION_STATE_DISABLED,
            OPTION_STATE_NORMAL_ON,
            OPTION_STATE_NORMAL_OFF,
            OPTION_STATE_PRESSED_ON,
            OPTION_STATE_PRESSED_OFF,
            OPTION_STATE_FOCUSED_ON,
            OPTION_STATE_FOCUSED_OFF
    };

    /**
     * Options in display order. A list index is also the row position and equals the virtual view
     * id minus OPTION_VIRTUAL_VIEW_ID_BASE.
     */
    private final ArrayList<Option> mOptions = new ArrayList<Option>();

    /**
     * Option last confirmed by a press or set as the initial value; sNullOption when there is
     * none.
     */
    private Option mCheckedOption = sNullOption;
    /**
     * Option held down between onSelectionPressed and onSelectionReleased; sNullOption otherwise.
     */
    private Option mPressedOption = sNullOption;

    /**
     * Per-row inner padding, added to each row in getMinimalBounds; the left side also offsets the
     * icon or the text in onDraw.
     */
    private final Rect mPadding = new Rect();
    /**
     * Cache for getMinimalBounds; configureFromBundle empties it so the bounds are recomputed for
     * a new option list.
     */
    private final Rect mMinimalArea = new Rect();
    /**
     * Icon size, taken as the largest intrinsic width and height across all OPTION_STATES and
     * anchored at 0,0.
     */
    private final Rect mIconBounds = new Rect();

    /**
     * Keypad bounds copied from the parent node in onAccessibilityNodeInfoCreated;
     * createAccessibilityCustomNodeInfo slices this rectangle per option.
     */
    private Rect mAccessibilityNodeArea;

    /**
     * Boxed so that hasTargetFocus can tell an unset value (null) from one read from the XML.
     */
    private Integer mTargetFocus = null;
    /**
     * True between onFocusAcquired and onFocusLost.
     */
    private boolean mFocus = false;

    private final Paint mPaint = new Paint();

    private Drawable mBackground;
    private Drawable mIcon;

    private Typeface mTypeface;
    private ColorStateList mTextColor;
    private int mTextSize;
    /**
     * Gap between the icon and the text, used both in drawing and in measuring.
     */
    private int mSpacing;

    // The index position of the option which currently has focus
    private int mIndex;
    // The index position of the last option
    private int mLastIndex;
    // Array of characters assigned to the last option pressed
    private int[] mPressedCode;

    /**
     * With a null res or xml it returns right after the paint setup. Drawables, typeface, color
     * and target focus then stay unset, and text size and spacing stay 0.
     */
    public SelectionKeypad(AmazonKeyboard keyboard, Resources res, XmlResourceParser xml) {
        super(keyboard, res, xml);

        mPaint.setAntiAlias(true);
        mPaint.setSubpixelText(true);

        // Starts at 0,0,0,0, so the loop below grows right and bottom from zero.
        mIconBounds.setEmpty();

        // Bail if any of the required parameters is missing
        if (res == null || xml == null) {
            return;
        }

        final TypedArray a1 = res.obtainAttributes(Xml.asAttributeSet(xml),
                R.styleable.Keyboard_SelectionKeypad);
        if (a1 != null) {
            mBackground = a1.getDrawable(R.styleable.Keyboard_SelectionKeypad_android_background);

            mIcon = a1.getDrawable(R.styleable.Keyboard_SelectionKeypad_selectionIcon);
            if (mIcon != null) {
                // Calculate the size of selection icon
                for (int[] states : OPTION_STATES) {
                    mIcon.setState(states);
                    mIconBounds.right = Math.max(mIconBounds.right, mIcon.getIntrinsicWidth());
                    mIconBounds.bottom = Math.max(mIconBounds.bottom,
                            mIcon.getIntrinsicHeight());
                }

                // Bounds are set once at the origin; onDraw places the icon by translating the
                // canvas.
                mIcon.setBounds(mIconBounds);
            }

            mTypeface = AmazonKeyboard.getFontTypeFace(a1,
                    R.styleable.Keyboard_SelectionKeypad_fontFace);
            // When the XML names no font face, a typeface from FontUtils is used.
            if (mTypeface == null) {
                mTypeface = FontUtils.FontType.HelveticaNeue.mTypeface;
            }

            mTextColor = a1.getColorStateList(R.styleable.Keyboard_SelectionKeypad_android_textColor);
            // The display width is passed as the base value and DEFAULT_TEXT_SIZE as the fallback.
            mTextSize = AmazonKeyboard.getDimensionOrFraction(a1,
                    R.styleable.Keyboard_SelectionKeypad_android_textSize, keyboard.getDisplayWidth(),
                    DEFAULT_TEXT_SIZE);

            mSpacing = a1.getDimensionPixelOffset(R.styleable.Keyboard_SelectionKeypad_spacing, 0);

            final int defaultPadding = AmazonKeyboard.getDimensionOrFraction(a1,
                    R.styleable.Keyboard_padding, keyboard.getDisplayWidth(), 0);
            // Keyboard_padding sets all four sides first. Each per-side attribute below then
            // overrides its side, using that side's current value as the default. Left and right
            // pass the display width, top and bottom pass the display height.
            mPadding.top = mPadding.left = mPadding.right = mPadding.bottom = defaultPadding;
            mPadding.left = AmazonKeyboard.getDimensionOrFraction(a1,
                    R.styleable.Keyboard_paddingLeft, keyboard.getDisplayWidth(), mPadding.left);
            mPadding.top = AmazonKeyboard.getDimensionOrFraction(a1,
                    R.styleable.Keyboard_paddingTop, keyboard.getDisplayHeight(), mPadding.top);
            mPadding.right = AmazonKeyboard.getDimensionOrFraction(a1,
                    R.styleable.Keyboard_paddingRight, keyboard.getDisplayWidth(), mPadding.right);
            mPadding.bottom = AmazonKeyboard.getDimensionOrFraction(a1,
                    R.styleable.Keyboard_paddingBottom, keyboard.getDisplayHeight(), mPadding.bottom);

            a1.recycle();
        }

        // A second read of the same attributes, using the Key styleable, picks up targetFocus;
        // mTargetFocus stays null when it is absent.
        final TypedArray a2 = res.obtainAttributes(Xml.asAttributeSet(xml), R.styleable.Keyboard_Key);
        if (a2 != null) {
            if (a2.hasValue(R.styleable.Keyboard_Key_targetFocus)) {
                mTargetFocus = a2.getInteger(R.styleable.Keyboard_Key_targetFocus, 0);
            }
            a2.recycle();
        }
    }

    /**
     * Yields the sentinel while mIndex is -1, that is, when unfocused or when there are no
     * options.
     */
    private Option getCurrentOption() {
         return getOption(mIndex);
    }

    /**
     * Bounds-checked lookup: any index outside 0..size-1, including -1, yields sNullOption instead
     * of throwing.
     */
    private Option getOption(int index) {
        if (!mOptions.isEmpty() && index >=0 && index < mOptions.size()) {
            return mOptions.get(index);
        }
        return sNullOption;
    }

    /**
     * Maps an option's flags to a drawable state set. Pressed counts only when the option is also
     * selected. Selected without pressed gives the focused set, and anything else gives the normal
     * set. Each case picks its ON or OFF variant by mChecked. For example, pressed and selected
     * but unchecked gives OPTION_STATE_PRESSED_OFF, while pressed but unselected falls to the
     * normal set.
     */
    private int[] getOptionState(int index) {
        final Option option = getOption(index);
        if (!option.isNull()) {
            if (option.mPressed && option.mSelected) {
                return option.mChecked ? OPTION_STATE_PRESSED_ON : OPTION_STATE_PRESSED_OFF;
            } else {
                if (option.mSelected) {
                    return option.mChecked ? OPTION_STATE_FOCUSED_ON : OPTION_STATE_FOCUSED_OFF;
                } else {
                    return option.mChecked ? OPTION_STATE_NORMAL_ON : OPTION_STATE_NORMAL_OFF;
                }
            }
        } else {
            return OPTION_STATE_DISABLED;
        }
    }

    /**
     * Sends an event for one virtual view through the keyboard view's virtual view container. It
     * does this only when the parent keyboard, its view reference and the view itself are all
     * present and accessibility is enabled in that view's context.
     */
    private void sendAccessibilityEvent(int virtualViewId, int eventType) {
        // Need to ensure that mParentKeyboard and mParentView are actually valid
        if (mParentKeyboard != null) {
            final Reference<?> parentViewRef = mParentKeyboard.mParentView;
            if (parentViewRef != null) {
                final AmazonKeyboardView keyboardView = (AmazonKeyboardView) parentViewRef.get();
                if ((keyboardView != null) && (AccessibilityHelper.isAccessibilityEnabled(keyboardView.getContext()))) {
                    final ViewGroup container = keyboardView.getVirtualViewContainer();
                    AccessibilityHelper.sendAccessibilityEvent(container,
                            AccessibilityHelper.createAccessibilityEvent(virtualViewId, eventType, container));
                }
            }
        }
    }

    /**
     * Converts an option index to its virtual view id, the base plus the index; any index out of
     * range, such as -1, sends nothing.
     */
    private void sendAccessibilityEventForOption(int index, int eventType) {
        if (index < 0 || index >= mOptions.size()) {
            // Index not in the range
        } else {
            sendAccessibilityEvent(OPTION_VIRTUAL_VIEW_ID_BASE + index, eventType);
        }
    }

    /**
     * Option does not override equals, so indexOf matches the same instance only. The sentinel is
     * never in the list, so it sends nothing.
     */
    private void sendAccessibilityEventForOption(Option option, int eventType) {
        final int index = mOptions.indexOf(option);
        if (index >= 0) {
            sendAccessibilityEventForOption(index, eventType);
        }
    }

    /**
     * Unboxes mTargetFocus; hasTargetFocus reports whether a value was set.
     */
    @Override
    public int getTargetFocus() {
        return mTargetFocus;
    }

    @Override
    public boolean hasFocus() {
        return mFocus;
    }

    @Override
    public boolean hasInitialFocus() {
        return true;
    }

    @Override
    public boolean hasTargetFocus() {
        return mTargetFocus != null;
    }

    /**
     * Ready once any option is checked, either from the initial value in configureFromBundle or by
     * a press. An empty list is never ready.
     */
    @Override
    public boolean isReady() {
        for (Option o : mOptions) {
            if (o.mChecked) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws one row per option inside padding, each row the padded height divided by the option
     * count and rounded; for example, 300 px with 4 options gives 75. Each row is drawn after a
     * canvas translate, and every translate is undone, so the canvas leaves in the state it came
     * in.
     */
    @Override
    public void onDraw(Canvas canvas, Rect padding) {
        if (mOptions.isEmpty()) {
            return;
        }

        mPaint.setTypeface(mTypeface);
        mPaint.setTextSize(mTextSize);

        final int keyWidth = padding.width();
        final int keyHeight = Math.round((float)padding.height() / mOptions.size());

        final Drawable background = mBackground;
        final Drawable icon = mIcon;

        // Centers the text vertically: half the row, minus half the text size, minus half the
        // descent, with the baseline adding the text size back. For example, row 75, size 28 and
        // descent 6 give 37.5 - 14 - 3 = 20.5, and a baseline of round(48.5) = 49.
        final float textOffsetY = keyHeight / 2.0f - mPaint.getTextSize() / 2.0f - mPaint.descent() / 2.0f;
        final int baseline = Math.round(mPaint.getTextSize() + textOffsetY);

        // x1 is the icon's left edge, x2 the text's left edge and x3 the icon's top within a row.
        // With an icon, the text starts after the left padding, the icon width and the spacing;
        // for example, 10 + 24 + 8 puts it at 42. Without an icon, the text starts at the left
        // padding.
        final int x1;
        final int x2;
        final int x3;

        if (background != null) {
            // One background drawable is reused for every row, so its state is set again for each
            // row below.
            background.setBounds(0, 0, keyWidth, keyHeight);
        }

        if (icon != null) {
            x1 = mPadding.left;
            x2 = mIconBounds.width() + x1 + mSpacing;
            x3 = Math.round(keyHeight / 2.0f - mIconBounds.height() / 2.0f);
        } else {
            x1 = 0;
            x2 = mPadding.left;
            x3 = 0;
        }

        canvas.translate(padding.left, padding.top);

        for (int i = 0; i < mOptions.size(); i++) {
            final Option option = getOption(i);
            final int[] state = getOptionState(i);

            if (mTextColor != null) {
                // Text color follows the same state set as the drawables; it falls back to black
                // when no color list is set or the list has no entry for the state.
                mPaint.setColor(mTextColor.getColorForState(state, Color.BLACK));
            } else {
                mPaint.setColor(Color.BLACK);
            }

            // Shifts to row i and shifts back after drawing, so each row's offset is measured from
            // the padded origin.
            canvas.translate(0, keyHeight * i);
            if (background != null) {
                background.setState(state);
                background.draw(canvas);
            }

            if (icon != null) {
                icon.setState(state);
                canvas.translate(x1, x3);
                icon.draw(canvas);
                canvas.translate(-x1, -x3);
            }

            canvas.drawText(option.mText, 0, option.mText.length(), x2, baseline, mPaint);
            canvas.translate(0, -keyHeight * i);
        }
        canvas.translate(-padding.left, -padding.top);
    }


    /**
     * FOCUS_DOWN puts the focus on the last option and any other direction puts it on the first.
     * With no options, mIndex becomes -1, so getCurrentOption yields the sentinel.
     */
    @Override
    public void onFocusAcquired(FocusDirection focus) {
        mFocus = true;
        if (!mOptions.isEmpty()) {
            if (focus == FocusDirection.FOCUS_DOWN) {
                mIndex = mLastIndex;
            } else {
                mIndex = 0;
            }
            getCurrentOption().mSelected = true;

            // support accessibility event for virtual view
            sendAccessibilityEventForOption(mIndex, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            sendAccessibilityEvent(3, AccessibilityEvent.TYPE_VIEW_SELECTED);
        } else {
            mIndex = -1;
        }
    }

    /**
     * Up and down keys move one option at a time. Clearing the selected flag on the old option
     * comes before the index moves, and setting it on the new option comes after. At the first
     * option, up returns FOCUS_UP, and at the last, down returns FOCUS_DOWN; in both cases mIndex
     * is left unchanged. Other keys return FOCUS_NO_CHANGE.
     */
    @Override
    public FocusDirection onFocusChanged(KeyEvent event) {
        int oldIndex = mIndex;
        FocusDirection focus = FocusDirection.FOCUS_NO_CHANGE;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (mIndex == 0) {
                    focus = FocusDirection.FOCUS_UP;
                } else {
                    getCurrentOption().mSelected = false;
                    mIndex--;
                    getCurrentOption().mSelected = true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mIndex == mLastIndex) {
                    focus = FocusDirection.FOCUS_DOWN;
                } else {
                    getCurrentOption().mSelected = false;
                    mIndex++;
                    getCurrentOption().mSelected = true;
                }
                break;
            default:
                break;
        }

        // Events are sent only when the index actually moved: one for the old option and one for
        // the new.
        if (oldIndex != mIndex) {
            // support accessibility event for virtual view
            sendAccessibilityEventForOption(oldIndex, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            sendAccessibilityEventForOption(mIndex, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            sendAccessibilityEvent(3, AccessibilityEvent.TYPE_VIEW_SELECTED);
        }

        return focus;
    }

    /**
     * The selected flag is cleared before mIndex is reset to -1. In the other order, the flag
     * would be cleared on the sentinel and would stay set on the option.
     */
    @Override
    public void onFocusLost(FocusDirection focus) {
        mFocus = false;
        getCurrentOption().mSelected = false;
        mIndex = -1;
    }

    /**
     * Key repeats are ignored, so holding the button counts once. The current option becomes
     * pressed and checked, and the previously checked option is unchecked. Pressed codes are the
     * text's chars in order; for example, "Yes" gives 89, 101, 115. mCheckedOption moves only to a
     * real, non-empty option.
     */
    @Override
    public boolean onSelectionPressed(int repeatCount) {
        if (repeatCount > 0) {
            return false;
        }

        mPressedOption = getCurrentOption();
        mPressedOption.mPressed = true;
        mPressedOption.mChecked = true;
        if (mCheckedOption != mPressedOption) {
            mCheckedOption.mChecked = false;
            // support accessibility event for virtual view
            sendAccessibilityEventForOption(mCheckedOption, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
        if (!mPressedOption.isNull() && !mPressedOption.isEmpty()) {
            final int len = mPressedOption.mText.length();
            mPressedCode = new int[len];
            for (int i = 0; i < len; i++) {
                mPressedCode[i] = mPressedOption.mText.charAt(i);
            }
            mCheckedOption = mPressedOption;
        }

        // support accessibility event
        sendAccessibilityEventForOption(mIndex, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);

        return true;
    }

    /**
     * Clears pressed on whichever option onSelectionPressed stored; the checked flag is kept.
     */
    @Override
    public void onSelectionReleased() {
        mPressedOption.mPressed = false;

        // reset
        mPressedOption = sNullOption;
    }

    @Override
    public void registerOnKeypadTaskFinishListener(OnKeypadTaskFinishListener listener) {
        // no task to run, no listener need to be registered.
    }

    @Override
    public void setInitialFocus() {
        // Set to use FOCUS_UP in order to put the focus on the first option of the keypad
        onFocusAcquired(FocusDirection.FOCUS_UP);
    }

    @Override
    public void unregisterOnKeypadTaskFinishListener() {
        // no task to finish, so no listener need to be unregistered
    }

    /**
     * Rebuilds the option list from the bundle's options through InputExtras and checks any option
     * whose text equals initial. An empty or null initial checks none. If several options share
     * that text, each is checked and mCheckedOption ends on the last. The cached bounds and the
     * checked and pressed references are reset first, so none of them refers to an old option.
     */
    @Override
    public void configureFromBundle(Context context, Bundle extras, String initial) {
        final AmazonKeyboardView.InputExtras ex = new AmazonKeyboardView.InputExtras(context, extras);

        // clear minimal area so that existing bounds can be recalculated
        mMinimalArea.setEmpty();
        mCheckedOption = sNullOption;
        mPressedOption = sNullOption;

        mOptions.clear();
        for (String i : ex.getOptions()) {
            Option o = new Option(i);
            if (!TextUtils.isEmpty(initial) && TextUtils.equals(o.mText, initial)) {
                o.mChecked = true;
                mCheckedOption = o;
            }
            mOptions.add(o);
        }
        // An empty list gives mLastIndex -1.
        mLastIndex = mOptions.size() - 1;

        // The setInitialFocus needs to be called again to assign focus to a value
        // derived from the new set of options
        if (hasFocus()) {
            setInitialFocus();
        }
    }

    /**
     * Computes once and caches in mMinimalArea; with no options it returns the empty cache without
     * measuring. A row is as wide as the widest text and as tall as the tallest text plus descent.
     * With an icon, the icon width and the spacing are added to the width, and the icon height
     * sets a floor for the height. Padding is then added on each side, and the area is one column
     * of rows. For example, text 100x30, icon 24x24, spacing 8 and padding 10 give a 152x50 row,
     * so four options give 152x200.
     */
    @Override
    public Rect getMinimalBounds() {
        if (!mMinimalArea.isEmpty() || mOptions.isEmpty()) {
            return mMinimalArea;
        }

        int maxTextWidth = 0;
        int maxTextHeight = 0;

        final Rect bounds = new Rect();

        mPaint.setTypeface(mTypeface);
        mPaint.setTextSize(mTextSize);

        for (Option o : mOptions) {
            mPaint.getTextBounds(o.mText, 0, o.mText.length(), bounds);

            // The paint descent is added to the measured text height and the sum is rounded.
            final int height = Math.round(bounds.height() + mPaint.descent());
            maxTextHeight = Math.max(maxTextHeight, height);
            maxTextWidth = Math.max(maxTextWidth, bounds.width());
        }

        final int w;
        final int h;

        // Check if the selection icon has been set.
        // We need to include the space occupied by the icon into
        // the bounds.
        if (mIcon != null) {
            w = maxTextWidth + mIconBounds.width() + mSpacing;
            h = Math.max(maxTextHeight, mIconBounds.height());
        } else {
            w = maxTextWidth;
            h = maxTextHeight;
        }

        final int height = h + mPadding.top + mPadding.bottom;
        final int width = w + mPadding.left + mPadding.right;

        bounds.set(0, 0, width, height);
        mMinimalArea.set(0, 0, width, height * mOptions.size());

        return mMinimalArea;
    }

    /**
     * Hands out the codes from the last press once and then clears them, so a later call returns
     * an empty array until the next press.
     */
    @Override
    public int[] getPressedCodes() {
        final int[] codes;

        if (mPressedCode != null) {
            codes = mPressedCode;
            mPressedCode = null;
        } else {
            codes = new int[0];
        }

        return codes;
    }

    /**
     * Holds one option's text and its three display flags. SelectionKeypad writes the flags
     * directly, and getOptionState reads them to choose drawable states.
     */
    public static class Option {
        final String mText;

        boolean mChecked = false;
        boolean mSelected = false;
        boolean mPressed = false;

        public Option(String text) {
            mText = text;
        }

        public boolean isEmpty() {
            return mText.isEmpty();
        }

        /**
         * Identity check against the shared sentinel, so a separate Option with the same text is
         * not null.
         */
        public boolean isNull() {
            return this == sNullOption;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    /**
     * Describes the keypad as a one-column, single-selection collection and adds one virtual child
     * per option. Each child's id is the base plus its index, the same ids used when events are
     * sent.
     */
    @Override
    public void onAccessibilityNodeInfoCreated(View view, AccessibilityNodeInfo node) {
        // Remember the keypad area so the virtual option nodes can be laid out inside it
        node.getBoundsInParent(mAccessibilityNodeArea = new Rect());
        node.setClassName(SelectionKeypad.class.getName());
        node.setFocusable(true);
        node.setFocused(mFocus);
        node.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(mOptions.size(), 1, false,
            AccessibilityNodeInfo.CollectionInfo.SELECTION_MODE_SINGLE));

        // virtual children(Buttons)
        for (int iIndex = 0; iIndex < mOptions.size(); iIndex++) {
            node.addChild(view, iIndex + OPTION_VIRTUAL_VIEW_ID_BASE);
        }
    }

    /**
     * Builds a radio-button node for one option. An id outside the list maps to the sentinel,
     * whose text is then used. Selected reflects the focused index, and checked reflects the
     * option's own flag.
     */
    @Override
    public AccessibilityNodeInfo createAccessibilityCustomNodeInfo(View parentView,
            int virtualViewId) {
        final int index = virtualViewId - OPTION_VIRTUAL_VIEW_ID_BASE;
        final Option option = getOption(index);

        final AccessibilityNodeInfo node =
                AccessibilityNodeInfo.obtain(parentView, virtualViewId);
        node.setParent(parentView, 3);
        node.setPackageName(parentView.getContext().getPackageName());
        node.setClassName(RadioButton.class.getName());
        node.setEnabled(true);
        node.setText(option.mText);
        node.setVisibleToUser(true);
        node.setSelected(mIndex == index);
        node.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS);
        node.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_FOCUS);
        node.setClickable(true);
        node.setCheckable(true);
        node.setChecked(option.mChecked);

        // each option takes an equal slice of the keypad area
        final Rect options = new Rect(mAccessibilityNodeArea);
        // For example, an area 300 tall with 4 options gives slices of 75, so option 2 spans 150
        // to 225 below the area's top.
        final int keyHeight = Math.round((float)options.height() / mOptions.size());
        options.bottom = options.top + keyHeight;
        options.offset(0, index * keyHeight);
        node.setBoundsInParent(options);
        // The usage hint is stored in the node extras under a custom key, and only when the string
        // lookup returns a value.
        String usageHintForAT = parentView.getContext()
                .getString(R.string.selection_keypad_usage_hint);
        if (usageHintForAT != null) {
            node.getExtras().putString("com.amazon.accessibility.usageHint.remote",
                    usageHintForAT);
        }

        // Screen bounds are the in-parent bounds shifted by the parent view's position on screen.
        int[] parentViewScreenPos = new int[2];
        parentView.getLocationOnScreen(parentViewScreenPos);

        Rect boundsInScreen  = new Rect(options);
        boundsInScreen.offset(parentViewScreenPos[0], parentViewScreenPos[1]);
        node.setBoundsInScreen(boundsInScreen);
        // Row index, one row span, column 0, one column span; the selected flag comes from the
        // option.
        node.setCollectionItemInfo(AccessibilityNodeInfo.CollectionItemInfo.obtain(index,
                1, 0 , 1, false, option.mSelected));
        return node;
    }
}
