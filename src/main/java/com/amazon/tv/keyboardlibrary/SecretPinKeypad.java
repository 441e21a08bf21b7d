/*
 * Draws a PIN entry panel and turns remote, gamepad and keyboard presses into PIN key codes. The
 * panel has a row of digit boxes filled from the parent view's extract text, a hint for the
 * visibility toggle, and a pad image that maps directional keys to digits. handleKeyEvent records
 * one code per fresh press in mCurrentKey, and the keyboard reads it back through getPressedCodes.
 * Directional keys give digits that depend on the current PinMode, and the layout toggle flips
 * that mode and relabels the menu key. configureFromBundle attaches a TextWatcher that repaints on
 * every edit and reset detaches it, so the two calls come in pairs.
 */
package com.amazon.tv.keyboardlibrary;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.Xml;
import android.view.KeyEvent;
import android.widget.TextView;

import com.amazon.tv.util.FontUtils;

import java.security.InvalidParameterException;

/**
 * A keypad for entering a secret PIN without showing the digits on the remote's number keys.
 * <p/>The directional keys and the center key each enter one digit; a layout toggle key switches between the
 * digits 0 to 4 and 5 to 9. Number keys on a keyboard or numeric pad are accepted directly.</p>
 */
public class SecretPinKeypad extends AbstractKeypad {
    /**
     * Sentinel for "nothing pressed", for which getPressedCodes returns an empty array; digit
     * codes start at '0' (48), so -1 cannot collide with one.
     */
    private static final int KEY_CODE_NO_KEY = -1;
    /**
     * Indices into mPwdToggleText: while digits are concealed the hint at 1 is used, otherwise the
     * hint at 0.
     */
    private static final int PWD_CONCEALED_IDX = 1;
    private static final int PWD_NOT_CONCEALED_IDX = 0;
    /**
     * Fallback passed to getDimensionOrFraction when the layout gives no text size.
     */
    private static final int DEFAULT_TEXT_SIZE = 28;
    /**
     * Icon character substituted into the toggle text on the remote.
     */
    private static final Character ICON_FORWARD = '\uf105';
    /**
     * Circled Y substituted into the toggle text on the gamepad.
     */
    private static final Character ICON_GAME_Y = '\u24ce';
    /**
     * Filled by the first getMinimalBounds call and recomputed only while still empty; left and
     * top stay 0.
     */
    private final Rect mMinimalBounds = new Rect(0, 0, 0, 0);
    /**
     * The Drawable that shows the numeric mode icons (Zero to four) for Hurley.
     */
    private Drawable mPinZeroToFourImage;
    /**
     * The Drawable that shows the numeric mode icons (Five to Nine) for Hurley.
     */
    private Drawable mPinFiveToNineImage;
    /**
     * The Drawable that shows the numeric mode icons (Zero to four) for Nefario.
     */
    private Drawable mPinZeroToFourGamepadImage;
    /**
     * The Drawable that shows the numeric mode icons (Five to Nine) for Nefario.
     */
    private Drawable mPinFiveToNineGamepadImage;
    /**
     * The Drawable drawn behind each digit box. Read from the XML and may be null.
     */
    private Drawable mInputBackground;
    /**
     * The Drawable drawn in place of each entered digit while the input is concealed.
     */
    private Drawable mConcealMark;
    /**
     * Pixel size of the visibility hint text, used both to measure it and to draw it.
     */
    private int mPwdToggleTextSize;
    /**
     * The offset of the toggle text; currently always at the origin.
     */
    private final Point mPwdToggleTextPrefixPos = new Point();
    /**
     * The two icons that show the possible 'call to action' to toggle a password. [0] shows on Hurley and [1] shows on Nefario.
     */
    private final Drawable[] mPwdToggleButtonIcon = new Drawable[2];
    /**
     * The two format strings for the toggle hint, indexed by concealment state.
     */
    private final String[] mPwdToggleText = new String[2];
    /**
     * The two colors for the icon and text. [0] shows on Hurley and [1] shows on Nefario.
     */
    private final int[] mPwdToggleTextColor = new int[2];
    /**
     * The Font Face used to render the Show Password label.
     */
    private String mPwdToggleTextFontFace;
    /**
     * Height of each digit box; it also offsets the hint below the boxes and counts toward the
     * minimal height.
     */
    private int mInputHeight;
    /**
     * Labels for the menu key; setPinDisplayMode shows the range the toggle would switch to, not
     * the current one.
     */
    private String mPinZeroToFourLabel;
    private String mPinFiveToNineLabel;
    /**
     * Only afterTextChanged acts, repainting so the boxes follow the edited text.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            invalidate();
        }
    };
    /**
     * Key codes read from integer resources; fromKeyEvent compares shortcut keys against them and
     * handleKeyEvent emits them as pressed codes.
     */
    private int mKeyCodeBack;
    private int mKeyCodeForward;
    private int mKeyCodeDelete;
    private int mKeyCodeTogglePassword;
    private int mKeyCodeMenu;
    /**
     * The UI color for a user-entered digit.
     */
    private int mInputTextColor;
    /**
     * The Font To Use for the digits of the PIN.
     */
    private Typeface mInputTypeface;
    /**
     * The size of the digit, either a fluid ratio or a fixed height.
     */
    private int mInputTextSize;
    /**
     * The padding between internal boxes.
     */
    private int mInputSpacing;
    /**
     * The Paint for the digits of the PIN.
     */
    private final Paint mPaint;
    /**
     * Starts at 0 to 4 and is forced back there by configureFromBundle.
     */
    private PinMode mCurrentMode = PinMode.DISPLAY_0_TO_4;
    /**
     * Set on each first ACTION_DOWN and cleared on key-up or repeat, so it holds at most one code
     * per press.
     */
    private int mCurrentKey = KEY_CODE_NO_KEY;
    /**
     * Box count from the layout attribute, defaulting to 5; used when the field's maximum is not
     * above 1, and stays 0 when no XML was parsed.
     */
    private int mCharCount;
    private AccessibilitySecretPinStateMachine mA11yStateMachine;
    /**
     * res must be non-null because initializeLayoutValues reads every image, string and dimension
     * from it before anything else runs.
     */
    public SecretPinKeypad(AmazonKeyboard keyboard, Resources res, XmlResourceParser parser) {
        super(keyboard, res, parser);
        initializeLayoutValues(res);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setSubpixelText(true);
        if (res != null && parser != null) {
            // Attributes come from this keypad's XML element; without a parser, background,
            // typeface, color, size, spacing and conceal mark stay unset.
            final TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_SecretPinKeypad);
            if (a != null) {
                mInputBackground = a.getDrawable(R.styleable.Keyboard_SecretPinKeypad_android_background);

                Typeface tf = AmazonKeyboard.getFontTypeFace(a, R.styleable.Keyboard_SecretPinKeypad_fontFace);
                if (tf == null) {
                    tf = FontUtils.FontType.HelveticaNeue.mTypeface;
                }
                mInputTypeface = tf;

                mInputTextColor = a.getColor(R.styleable.Keyboard_SecretPinKeypad_android_textColor, res.getColor(R.color.ux_baseTextColor));
                // A fraction is resolved against the keyboard's display width, and
                // DEFAULT_TEXT_SIZE applies when the attribute is absent.
                mInputTextSize = AmazonKeyboard.getDimensionOrFraction(a, R.styleable.Keyboard_SecretPinKeypad_android_textSize, keyboard.getDisplayWidth(), DEFAULT_TEXT_SIZE);
                mInputSpacing = a.getDimensionPixelOffset(R.styleable.Keyboard_SecretPinKeypad_spacing, 0);

                mConcealMark = a.getDrawable(R.styleable.Keyboard_SecretPinKeypad_concealMark);
                if (mConcealMark ==  null) {
                    mConcealMark = res.getDrawable(R.drawable.keyboard_password_censor, null);
                }

                mCharCount = a.getInt(R.styleable.Keyboard_SecretPinKeypad_charCount, 5);
                // Recycled only after every attribute has been read, since the TypedArray cannot
                // be used afterwards.
                a.recycle();
            }
        }
    }

    /**
     * Created lazily and only if the parent view is attached and accessibility is on at that
     * moment, seeded with the current mode. Otherwise it returns null, so each caller checks for
     * null.
     */
    private AccessibilitySecretPinStateMachine getA11yStateMachine() {
        AmazonKeyboardView amazonKeyboardView = mParentKeyboard.getParentView();
        if (mA11yStateMachine == null && amazonKeyboardView != null) {
            if (AccessibilityHelper.isAccessibilityEnabled(amazonKeyboardView.getContext())) {
                mA11yStateMachine = new AccessibilitySecretPinStateMachine(amazonKeyboardView, mCurrentMode);
            }
        }
        return mA11yStateMachine;
    }

    /**
     * Device index 0 uses one image pair and any other index uses the gamepad pair; the mode then
     * picks the 0–4 or 5–9 image.
     */
    private Drawable getCurrentPinLayoutImage() {
        if (mCurrentDevice == 0) {
            return mCurrentMode == PinMode.DISPLAY_0_TO_4 ? mPinZeroToFourImage : mPinFiveToNineImage;
        } else {
            return mCurrentMode == PinMode.DISPLAY_0_TO_4 ? mPinZeroToFourGamepadImage : mPinFiveToNineGamepadImage;
        }
    }

    /**
     * Without a parent view the not-concealed hint is used. The icon glyph for the device index is
     * passed as the single format argument.
     */
    private String getCurrentPwdToggleText() {
        String format = mPwdToggleText[PWD_NOT_CONCEALED_IDX];
        if (mParentKeyboard.getParentView() != null) {
            format = mPwdToggleText[mParentKeyboard.getParentView().isInputConcealed() ? PWD_CONCEALED_IDX : PWD_NOT_CONCEALED_IDX];
        }
        if (mCurrentDevice == 0) {
            return String.format(format, ICON_FORWARD);
        } else {
            return String.format(format, ICON_GAME_Y);
        }
    }

    /**
     * Builds a fresh TextPaint on every call so the color follows mCurrentDevice. The text wraps
     * at width, with a line spacing multiplier of 1, no extra spacing and no font padding. If the
     * named typeface cannot be found, the default is kept.
     */
    private StaticLayout getLongTextStaticLayout(int width) {
        TextPaint tp = new TextPaint();
        tp.setTextSize(mPwdToggleTextSize);
        tp.setColor(mPwdToggleTextColor[mCurrentDevice]);
        Typeface typeface = FontUtils.getTypeface(mPwdToggleTextFontFace);
        if (typeface != null) {
            tp.setTypeface(typeface);
        }
        return new StaticLayout(getCurrentPwdToggleText(), tp, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    /**
     * Renders the drawable at half its intrinsic size into an offscreen ARGB bitmap and returns
     * the most frequent fully opaque color. It returns 0 when no pixel is opaque. As a side effect
     * it leaves the drawable's bounds at twice the halved size.
     */
    private static int getMainColor(Drawable drawable) {
        final int width = drawable.getIntrinsicWidth() / 2;
        final int height = drawable.getIntrinsicHeight() / 2;
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(0, 0, width * 2, height * 2);
        int mostUsedColor = 0;
        int mostUsedColorCount = 0;
        final SparseArray<Integer> colors = new SparseArray<Integer>();
        // Pixels are scanned from the bottom-right. Because the comparison is strict, on a tie the
        // color that reached the count first wins.
        for (int y = bitmap.getHeight() - 1; y >= 0; --y) {
            for (int x = bitmap.getWidth() - 1; x >= 0; --x) {
                final int color = bitmap.getPixel(x, y);
                // Partly transparent edge pixels are skipped so anti-aliasing does not skew the
                // count.
                if (Color.alpha(color) == 255) {
                    final int count = colors.get(color, 0) + 1;
                    colors.put(color, count);
                    if (mostUsedColorCount < count) {
                        mostUsedColor = color;
                        mostUsedColorCount = count;
                    }
                }
            }
        }
        return mostUsedColor;
    }

    /**
     * Top-row or keyboard digits are matched by their character first, then numpad key codes are
     * converted. For example NUMPAD_7 − NUMPAD_0 = 7, plus '0' gives '7' (55). The stored code is
     * the character itself.
     */
    private boolean handleNumbers(KeyEvent keyEvent) {
        int unicodeChar = keyEvent.getUnicodeChar();
        if (unicodeChar >= '0' && unicodeChar <= '9') {
            mCurrentKey = unicodeChar;
            return true;
        }
        int keyCode = keyEvent.getKeyCode();
        // Relies on the numpad key codes 0 to 9 being consecutive in KeyEvent.
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            mCurrentKey = keyCode - KeyEvent.KEYCODE_NUMPAD_0 + '0';
            return true;
        }
        return false;
    }

    /**
     * Loads the pin pad images, toggle icons, labels, key codes and dimensions from the resources.
     */
    private void initializeLayoutValues(Resources res) {
        // Each image is bounded to its intrinsic size so draw() paints at the origin after the
        // canvas is translated.
        mPinZeroToFourImage = res.getDrawable(R.drawable.hurley_pin_pad_01234, null);
        mPinZeroToFourImage.setBounds(0, 0, mPinZeroToFourImage.getIntrinsicWidth(), mPinZeroToFourImage.getIntrinsicHeight());

        mPinFiveToNineImage = res.getDrawable(R.drawable.hurley_pin_pad_56789, null);
        mPinFiveToNineImage.setBounds(0, 0, mPinFiveToNineImage.getIntrinsicWidth(), mPinFiveToNineImage.getIntrinsicHeight());

        mPinZeroToFourGamepadImage = res.getDrawable(R.drawable.nefario_pin_pad_01234, null);
        mPinZeroToFourGamepadImage.setBounds(0, 0, mPinZeroToFourGamepadImage.getIntrinsicWidth(), mPinZeroToFourGamepadImage.getIntrinsicHeight());

        mPinFiveToNineGamepadImage = res.getDrawable(R.drawable.nefario_pin_pad_56789, null);
        mPinFiveToNineGamepadImage.setBounds(0, 0, mPinFiveToNineGamepadImage.getIntrinsicWidth(), mPinFiveToNineGamepadImage.getIntrinsicHeight());

        mPwdToggleButtonIcon[0] = res.getDrawable(R.drawable.ic_remote_fast_forward_gray_normal_16dp, null);
        mPwdToggleButtonIcon[0].setBounds(0, 0, mPwdToggleButtonIcon[0].getIntrinsicWidth(), mPwdToggleButtonIcon[0].getIntrinsicHeight());
        // The hint text takes the icon's dominant opaque color so text and icon match.
        mPwdToggleTextColor[0] = getMainColor(mPwdToggleButtonIcon[0]);

        mPwdToggleButtonIcon[1] = res.getDrawable(R.drawable.keyboard_bt_icon_pin_y, null);
        mPwdToggleButtonIcon[1].setBounds(0, 0, mPwdToggleButtonIcon[1].getIntrinsicWidth(), mPwdToggleButtonIcon[1].getIntrinsicHeight());
        mPwdToggleTextColor[1] = getMainColor(mPwdToggleButtonIcon[1]);

        mPwdToggleText[PWD_NOT_CONCEALED_IDX] = res.getString(R.string.keyboard_key_hide_pin_hint).trim();
        mPwdToggleText[PWD_CONCEALED_IDX] = res.getString(R.string.keyboard_key_show_pin_hint).trim();

        mKeyCodeDelete = res.getInteger(R.integer.keyboard_key_code_backspace);
        mKeyCodeBack = res.getInteger(R.integer.keyboard_key_code_previous);
        // Forward and visibility toggle share one resource code, so shortcut matching and the
        // emitted code agree.
        mKeyCodeForward = mKeyCodeTogglePassword = res.getInteger(R.integer.keyboard_key_code_toggle_pwd);
        mKeyCodeMenu = res.getInteger(R.integer.keyboard_key_code_secret_pin_menu);

        mPinZeroToFourLabel = res.getString(R.string.keyboard_secret_pin_0_to_4);
        mPinFiveToNineLabel = res.getString(R.string.keyboard_secret_pin_5_to_9);

        mInputHeight = res.getDimensionPixelSize(R.dimen.keyboard_header_input_field_height);

        mPwdToggleTextSize = res.getDimensionPixelSize(R.dimen.keyboard_pin_pwd_toggle_font_size);
        mPwdToggleTextFontFace = res.getString(R.string.secret_pin_keypad_pwd_toggle_text_font_face);
    }

    /**
     * Requires an attached parent view; invalidating with a null key repaints the keypad.
     */
    private void invalidate() {
        mParentKeyboard.getParentView().invalidateKey(null);
    }

    /**
     * Requires a key with mKeyCodeMenu in the layout, since its label is set without a null check.
     * Entering 0–4 labels it with the 5–9 text and the other way round.
     */
    private void setPinDisplayMode(PinMode newMode) {
        mCurrentMode = newMode;
        AmazonKeyboard.Key actualHeader = mParentKeyboard.getKeyForCode(mKeyCodeMenu);
        actualHeader.setLabel(mCurrentMode == PinMode.DISPLAY_0_TO_4 ? mPinFiveToNineLabel : mPinZeroToFourLabel);
    }

    /**
     * Requires an attached parent view. It resets the mode, starts repainting on text edits, and
     * resets any accessibility machine to 0–4 so it matches the pad.
     */
    @Override
    public void configureFromBundle(Context ctx, Bundle extras, String deviceName) {
        setPinDisplayMode(PinMode.DISPLAY_0_TO_4);

        final AmazonKeyboardView amazonKeyboardView = mParentKeyboard.getParentView();
        final TextView textView = amazonKeyboardView.getExtractEditText();
        if (textView != null) {
            textView.addTextChangedListener(mTextWatcher);
        }
        AccessibilitySecretPinStateMachine machine = getA11yStateMachine();
        if (machine != null) {
            machine.resetMachine(amazonKeyboardView, PinMode.DISPLAY_0_TO_4);
        }
    }

    /**
     * The listener is ignored, so this keypad never reports a finished task itself.
     */
    @Override
    public void registerOnKeypadTaskFinishListener(final OnKeypadTaskFinishListener listener) {
        // Do nothing.
    }

    @Override
    public void unregisterOnKeypadTaskFinishListener() {
        // Do nothing.
    }

    /**
     * Height is the pad image, two row gaps, the hint laid out at display width, one input box,
     * and top and bottom padding. For example, image 300, gaps 2×10, hint 40, box 60 and padding
     * 20+20 give 460; width is the image width. Because of the cache, later mode or device changes
     * do not resize it.
     */
    @Override
    public Rect getMinimalBounds() {
        if (mMinimalBounds.isEmpty()) {
            int width = 0;
            int height = 0;
            if (getCurrentPinLayoutImage() != null) {
                width = getCurrentPinLayoutImage().getIntrinsicWidth();
                height = getCurrentPinLayoutImage().getIntrinsicHeight();
                height += 2 * mParentKeyboard.getDefaultRowVerticalGap();
            }
            if (mPwdToggleButtonIcon[mCurrentDevice] != null) {
                StaticLayout myStaticLayout = getLongTextStaticLayout(mParentKeyboard.getDisplayWidth());
                mPwdToggleTextPrefixPos.x = mPwdToggleTextPrefixPos.y = 0;
                height += myStaticLayout.getHeight();
            }
            mMinimalBounds.right = width;
            mMinimalBounds.bottom = height + mInputHeight + mParentKeyboard.getPaddingBottom() + mParentKeyboard.getPaddingTop();
        }
        return mMinimalBounds;
    }

    /**
     * Returns a one-element array with the last recorded code, or an empty array after key-up or a
     * repeat.
     */
    @Override
    public int[] getPressedCodes() {
        if (mCurrentKey != KEY_CODE_NO_KEY) {
            return new int[]{
                    mCurrentKey
            };
        } else {
            return new int[0];
        }
    }

    /**
     * Only the first ACTION_DOWN acts. Key-ups and auto-repeats clear the code and are consumed,
     * so holding a direction enters one digit. Number keys are handled first and never reach the
     * accessibility machine. Other keys are posted to it with the text as it is before this press.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
            mCurrentKey = KEY_CODE_NO_KEY;
            return true;
        }
        if (handleNumbers(event)) {
            return true;
        }
        PhysicalKeys button = PhysicalKeys.fromKeyEvent(this, event);
        AccessibilitySecretPinStateMachine a11yStateMachine = getA11yStateMachine();
        if (a11yStateMachine != null) {
            a11yStateMachine.postEvent(AccessibilitySecretPinStateMachine.createEvent(mParentKeyboard.getParentView().getExtractEditText().getText().toString(), button));
        }
        switch (button) {
            case KEY_NO_KEY:
                return true;
            // The directional digits are UP 1, RIGHT 2, DOWN 3, LEFT 4 and CENTER 0, each plus
            // five in the 5–9 mode; for example DOWN in 5–9 gives '8'.
            case KEY_UP:
                mCurrentKey = mCurrentMode == PinMode.DISPLAY_0_TO_4 ? '1' : '6';
                return true;
            case KEY_RIGHT:
                mCurrentKey = mCurrentMode == PinMode.DISPLAY_0_TO_4 ? '2' : '7';
                return true;
            case KEY_DOWN:
                mCurrentKey = mCurrentMode == PinMode.DISPLAY_0_TO_4 ? '3' : '8';
                return true;
            case KEY_LEFT:
                mCurrentKey = mCurrentMode == PinMode.DISPLAY_0_TO_4 ? '4' : '9';
                return true;
            case KEY_CENTER:
                mCurrentKey = mCurrentMode == PinMode.DISPLAY_0_TO_4 ? '0' : '5';
                return true;
            // Returns false, leaving the event to other handling, and leaves mCurrentKey as it
            // was.
            case KEY_DELETE:
                return false;
            // Emits the menu code and flips the mode in one step, so the pad image and menu label
            // change together.
            case KEY_LAYOUT_TOGGLE:
                mCurrentKey = mKeyCodeMenu;
                setPinDisplayMode(mCurrentMode == PinMode.DISPLAY_0_TO_4 ? PinMode.DISPLAY_5_TO_9 : PinMode.DISPLAY_0_TO_4);
                return true;
            case KEY_VISIBILITY_TOGGLE:
                mCurrentKey = mKeyCodeTogglePassword;
                return true;
            case KEY_EXIT:
                mCurrentKey = mKeyCodeBack;
                return true;
            default:
                // Return true so other key bindings are ignored.
                return true;
        }
    }

    /**
     * Always takes focus first, so keys reach this keypad at once.
     */
    @Override
    public boolean hasInitialFocus() {
        return true;
    }

    /**
     * Draws the digit boxes, then the hint, then the pad image. Every canvas translate is undone,
     * so the canvas is returned as received. The area shrinks by the side and bottom padding and
     * shifts right by the left padding; the top is not padded here.
     */
    @Override
    public void onDraw(Canvas canvas, Rect bounds) {
        Rect paddedBounds = new Rect(bounds);
        paddedBounds.right -= (mParentKeyboard.getPaddingLeft() + mParentKeyboard.getPaddingRight());
        paddedBounds.bottom -= mParentKeyboard.getPaddingBottom();
        paddedBounds.offset(mParentKeyboard.getPaddingLeft(), 0);

        AmazonKeyboardView view = mParentKeyboard.getParentView();
        AmazonKeyboardView.InputExtras extras = view.getOptions();

        final int charCount;
        // A field maximum above 1 sets the box count, for example 4 gives four boxes; 0 or 1 falls
        // back to the layout count.
        if (extras != null && extras.getMaximumCharCount() > 1) {
            charCount = extras.getMaximumCharCount();
        } else {
            charCount = mCharCount;
        }

        // Only index 0 is drawn, with a count of 1, so each box shows a single character.
        char[] tempChar = {0, 0};
        Rect finalDimen = new Rect();

        // A zero count would make no boxes and divide by zero below, so it is rejected.
        if (charCount == 0) {
            throw new InvalidParameterException("Secret Pins must have a positive char count defined on the field or in the layout");
        }
        // Spacing sits only between boxes; for example a width of 500, 4 boxes and spacing 20 give
        // (500 − 60) / 4 = 110.
        int boxWidth = charCount > 1 ? ((paddedBounds.width() - (charCount - 1) * mInputSpacing) / charCount) : paddedBounds.width();

        if (mInputBackground != null) {
            mInputBackground.setBounds(0, 0, boxWidth, mInputHeight);
        }
        mConcealMark.setBounds(0, 0, mConcealMark.getIntrinsicWidth(), mConcealMark.getIntrinsicHeight());
        canvas.translate(paddedBounds.left, paddedBounds.top);


        //render boxes
        String content = view.getExtractEditText().getText().toString();
        mPaint.setTypeface(mInputTypeface);
        mPaint.setTextSize(mInputTextSize);
        mPaint.setColor(mInputTextColor);
        mPaint.setTextAlign(Paint.Align.LEFT);
        // Each box is drawn at the origin after translating by its offset, and the offset is then
        // removed.
        for (int i = 0; i < charCount; i++) {
            int xOrigin = i * (boxWidth + mInputSpacing);
            canvas.translate(xOrigin, 0);

            if (mInputBackground != null) {
                mInputBackground.draw(canvas);
            }

            // Boxes past the text length keep only their background; for example "12" in four
            // boxes fills boxes 0 and 1.
            if (!content.isEmpty() && i < content.length()) {

                if (view.isInputConcealed()) {
                    // Center the mark horizontally within the box.
                    int xPos = Math.round(boxWidth / 2f - mConcealMark.getIntrinsicWidth() / 2f);
                    // The mark is lowered by half its own height, not centered against the box
                    // height.
                    int yPos = Math.round(mConcealMark.getIntrinsicHeight() / 2f);
                    canvas.translate(xPos, yPos);
                    mConcealMark.draw(canvas);
                    canvas.translate(-xPos, -yPos);
                } else {
                    tempChar[0] = content.charAt(i);
                    // The glyph's bounds are measured and the baseline is placed at yPos plus the
                    // glyph height, which centers digits that sit on the baseline. For example a
                    // box of 60 and a glyph of 30 give yPos 15 and a baseline of 45.
                    mPaint.getTextBounds(tempChar, 0, 1, finalDimen);
                    int xPos = Math.round(boxWidth / 2f - finalDimen.width() / 2f);
                    int yPos = Math.round(mInputHeight / 2f - finalDimen.height() / 2f);
                    /* Always center on the full height and width of the characters */
                    canvas.drawText(tempChar, 0, 1, xPos, yPos + finalDimen.height(), mPaint);
                }
            }

            canvas.translate(-xOrigin, 0);
        }
        // Top of the image, will be incremented for password show image.
        int yTranslate = mInputHeight + mInputSpacing;
        // Draw the password visibility hint below the boxes.
        if (mPwdToggleButtonIcon[mCurrentDevice] != null) {
            yTranslate += mInputSpacing;
            // Here the hint wraps at the padded width, while getMinimalBounds measures it at
            // display width.
            StaticLayout myStaticLayout = getLongTextStaticLayout(paddedBounds.width());
            canvas.translate(mPwdToggleTextPrefixPos.x, yTranslate);
            myStaticLayout.draw(canvas);
            canvas.translate(-mPwdToggleTextPrefixPos.x, -yTranslate);
            yTranslate += myStaticLayout.getHeight();
        }
        // Adds top padding and two row gaps before the pad, matching the gaps allowed in
        // getMinimalBounds.
        yTranslate +=
                mParentKeyboard.getPaddingTop() + (2 * mParentKeyboard.getDefaultRowVerticalGap());
        // Draw the pin pad.
        if (getCurrentPinLayoutImage() != null) {
            // Centers the pad image horizontally within the padded width.
            int xTranslate = (paddedBounds.width() - getCurrentPinLayoutImage().getIntrinsicWidth())  / 2;
            canvas.translate(xTranslate, yTranslate);
            getCurrentPinLayoutImage().draw(canvas);
            canvas.translate(-xTranslate, -yTranslate);
        }
        canvas.translate(-paddedBounds.left, -paddedBounds.top);

    }

    /**
     * Undoes configureFromBundle's listener so a reused view does not keep repainting this keypad;
     * it requires an attached parent view.
     */
    @Override
    public void reset() {
        super.reset();

        AmazonKeyboardView amazonKeyboardView = mParentKeyboard.getParentView();
        final TextView textView = amazonKeyboardView.getExtractEditText();
        if (textView != null) {
            textView.removeTextChangedListener(mTextWatcher);
        }
    }

    /**
     * Selects which five digits the directional keys produce and which pad image is shown.
     */
    public enum PinMode {
        DISPLAY_0_TO_4, DISPLAY_5_TO_9
    }

    /**
     * Abstract actions shared by remote, gamepad and keyboard, so handleKeyEvent and the
     * accessibility machine need no raw key codes.
     */
    public enum PhysicalKeys {
        KEY_NO_KEY, KEY_UP, KEY_RIGHT, KEY_DOWN, KEY_LEFT, KEY_CENTER, KEY_DELETE, KEY_LAYOUT_TOGGLE, KEY_VISIBILITY_TOGGLE, KEY_EXIT;

        /**
         * Layout shortcuts bound to the delete, menu or forward keys are checked before the fixed
         * table below, and a match returns at once. Keys matching neither give KEY_NO_KEY, which
         * handleKeyEvent consumes without recording a code.
         */
        public static PhysicalKeys fromKeyEvent(SecretPinKeypad secretPinKeypad, KeyEvent keyEvent) {
            AmazonKeyboard parentKeyboard = secretPinKeypad.mParentKeyboard;
            AmazonKeyboard.Key shortKey = parentKeyboard.getKeyForShortcut(keyEvent);
            if (shortKey != null) {
                if (shortKey == parentKeyboard.getKeyForCode(secretPinKeypad.mKeyCodeDelete)) {
                    return KEY_DELETE;
                }
                if (shortKey == parentKeyboard.getKeyForCode(secretPinKeypad.mKeyCodeMenu)) {
                    return KEY_LAYOUT_TOGGLE;
                }
                if (shortKey == parentKeyboard.getKeyForCode(secretPinKeypad.mKeyCodeForward)) {
                    return KEY_VISIBILITY_TOGGLE;
                }
            }

            // Each action lists its remote, keyboard and gamepad equivalents; for example BACK,
            // ESCAPE and gamepad B all exit.
            switch (keyEvent.getKeyCode()) {
                // Exit.
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                case KeyEvent.KEYCODE_BUTTON_B:
                    return KEY_EXIT;

                // Directional Pad.
                case KeyEvent.KEYCODE_DPAD_UP:
                    return KEY_UP;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return KEY_RIGHT;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return KEY_DOWN;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return KEY_LEFT;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_BUTTON_THUMBL:
                    return KEY_CENTER;

                // Layout toggle keys.
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BUTTON_X:
                    return KEY_LAYOUT_TOGGLE;

                // Visibility toggle keys.
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_BUTTON_Y:
                case KeyEvent.KEYCODE_BUTTON_R1:
                    return KEY_VISIBILITY_TOGGLE;

                // Delete keys.
                case KeyEvent.KEYCODE_DEL:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_BUTTON_L1:
                    return KEY_DELETE;
            }

            return KEY_NO_KEY;
        }
    }
}
