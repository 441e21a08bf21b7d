package com.amazon.tv.keyboardlibrary;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.amazon.tv.util.FontUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.xmlpull.v1.XmlPullParser;

/*********************************************************************
 *
 * DESCRIPTION:
 *
 *      Date and Time Picker keys for Keyboard and Keypad. The pickers are
 *      declared with <DatePicker> and <TimePicker> elements inside the keypad
 *      element of the Keyboard xml layout; each picker opens a dialog to
 *      choose its value.
 *
 * CONFIGURABLE ATTRIBUTES:
 *      The attributes are used with the `keyboard` namespace.
 *
 *		  + spacing <dimension>: space between the title, the background and
 *          the next picker.
 *
 * SUPPORTED ATTRIBUTES FOR 'picker'.
 *      + pickerTitleAlignment: attribute to configure text alignment for
 *              picker title.
 *
 *      + pickerValueAlignment: attribute to configure text alignment for
 *              picker value.
 *
 *      + android_background: attribute to configure the normal and focus
 *              background for each picker.
 *
 *      + android_textColor: attribute to configure the color of value text.
 *
 *      + android_textSize: attribute to configure the size of the text for
 *              the picker title and value.
 *
 *      + fontFace: attribute to configure the font to be used by picker text.
 *
 **********************************************************************/
public class DateTimePickerKeypad extends AbstractKeypad {

    /** The log tag */
    private static final String TAG = DateTimePickerKeypad.class.getSimpleName();

    /** The default text size of the picker title */
    private static int DEFAULT_PICKER_TITLE_SIZE = 0;

    /** The default text size of the picker value */
    private static int DEFAULT_PICKER_VALUE_SIZE = 0;

    /** The defined tag in the xml layout for picker keys container */
    private static final String TAG_EXTRA_KEYPAD = "ExtraKeypad";

    /** The defined tag in the xml layout for date picker keys */
    private static final String TAG_DATE_PICKER = "DatePicker";

    /** The defined tag in the xml layout for time picker keys */
    private static final String TAG_TIME_PICKER = "TimePicker";

    /**
     * The keypad bounds in the parent, as reported to accessibility.
     */
    private Rect mAccessibilityNodeArea;

    /**
     * The delay before the picker descriptions are announced.
     */
    private final static int ANNOUNCEMENT_DELAY_IN_MS = 2000;

    /** The handler used to post the delayed accessibility announcement. */
    private final Handler mHandler = new Handler();

    /** The index for the <Picker> who has the current focus. */
    private int mIndex;

    /** The index of the last <Picker>.*/
    private int mLastIndex;

    /** The bounds of the container that hold all the picker views. */
    private final Rect mMinimalBounds = new Rect();

    /**
     * Picker attributes defined at the parsed layout and later copied and
     * modified to the created pickers.
     */
    private final ArrayList<Picker> mPickerAttrs = new ArrayList<Picker>();

    /**
     * The list of the currently Pickers items that the user can interact with.
     */
    private final ArrayList<Picker> mPickers = new ArrayList<Picker>();

    /**
     * The saved global keypad paddings for the top, left, bottom and right
     * sides.
     */
    private final Rect mPadding = new Rect();

    /** Listener informed when the user has set a date. */
    private AbstractKeypad.OnKeypadTaskFinishListener mOnKeypadTaskFinishListener;

    /** A flag to check if the keyboard has visual focus or not. */
    private boolean mFocus = false;

    /** The listener when user perform a 'set' action at the TimePickerDialog. */
    private final TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
            if (!mPickers.isEmpty()) {

                /// Getting the current selected option.
                final Picker current = getCurrentOption();

                /// Generate the new Calendar with the selected time for the current option.
                final GregorianCalendar newCalendar = new GregorianCalendar(1970, 1, 1, hourOfDay,minute);

                /// Saving the current Calendar instance.
                current.mPickerCalendar = newCalendar;

                /// Setting the picker value in the base of the saved Calendar instance.
                current.mPickerValue = DateFormat.format(mTimePattern, newCalendar).toString();

                ///Indicating that the value was confirmed by the user.
                current.mPickerValueConfirmed = true;

               /* Remove old layout and arrange a new StaticLayout with new value text. */
                current.mPickerValueLayout = new StaticLayout(current.mPickerValue, current.mPickerValuePaint,
                        mPickerValueWidth,
                        current.mPickerValueAlignment.getAlignment(),
                        1.0f, 0.0f, false);

                ///Force the update of the keyboard due to dialog change.
                mParentKeyboard.getParentView().invalidateAllKeys();
            }
        }
    };

    /** The listener when user perform a 'set' action at the DatePickerDialog. */
    private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
            if (!mPickers.isEmpty()) {

                /// Getting the current selected option.
                final Picker current = getCurrentOption();

                /// Generate the new Calendar with the selected date for the current option.
                final GregorianCalendar newCalendar = new GregorianCalendar(year, month, dayOfMonth);

                /// Saving the current Calendar instance.
                current.mPickerCalendar = newCalendar;

                /// Setting the picker value in the base of the saved Calendar instance.
                current.mPickerValue = DateFormat.format(mDatePattern, newCalendar).toString();

                ///Indicating that the value was confirmed by the user.
                current.mPickerValueConfirmed = true;

                /** Remove old layout and arrange a new StaticLayout with new value text. */
                current.mPickerValueLayout = new StaticLayout(current.mPickerValue, current.mPickerValuePaint,
                        mPickerValueWidth,
                        current.mPickerValueAlignment.getAlignment(),
                        1.0f, 0.0f, false);

                ///Force the update of the keyboard due to dialog change.
                mParentKeyboard.getParentView().invalidateAllKeys();
            }

            /// Informs the keyboard controller about the finalized task.
            if (mOnKeypadTaskFinishListener != null) {
                // getPressedCodes() is called for its side effect of filling lastPressedCode, and
                // the field is cleared after use so a later finish does not resend stale codes.
                final Bundle data = new Bundle();
                getPressedCodes();
                data.putIntArray("KEYCODE_KEY", lastPressedCode);
                lastPressedCode = null;
                mOnKeypadTaskFinishListener.onFinish(data);
            }
        }
    };

    /*** The separated space between one picker view and the next picker view. */
    private int mSpacing;

    /** The date format to shown the date picker value. */
    private String mDatePattern = "MMM dd yyyy";

    /** The time format to shown the time picker value. */
    private String mTimePattern;

    /*** The width and height for all the picker background drawables. */
    private int mBackgroundWidth, mBackgroundHeight;

    /**
     * The width of the picker value text area.
     */
    private int mPickerValueWidth;

    /**
     * The codes built by the last getPressedCodes() call.
     */
    private int[] lastPressedCode;

    /**
     * Enum types (in assending order by their ordinal) that maps to any TextAlignment XML
     * values
     **/
    public enum TextAlignment {
        LEFT (Layout.Alignment.ALIGN_NORMAL), CENTER (Layout.Alignment.ALIGN_CENTER), RIGHT (Layout.Alignment.ALIGN_OPPOSITE);

        private final Layout.Alignment mAlignment;

        /**
         * Constructor.
         * <p>
         * @param alignment The Alignment value associate with the XML int(String based) value
         */
        TextAlignment(final Layout.Alignment alignment) {
            mAlignment = alignment;
        }

        /**
         * Getter.
         * <p>
         * @return The Alignment value
         */
        public Layout.Alignment getAlignment() {
            return mAlignment;
        }
    }

    /** Picker types for the current keypad. */
    public enum PickerType {
        DATE_PICKER,
        TIME_PICKER
    };

    /** State sets for each picker item: disabled, normal, focused and pressed.*/

    /** The state matcher for a not selectable(disabled) option. */
    private static final int[] OPTION_STATE_DISABLED = new int[] {};

    /** The state matcher for the picker keys mode of a normal picker.*/
    private static final int[] OPTION_STATE_NORMAL = new int[] {
            android.R.attr.state_enabled
    };

    /** The state matcher for the picker keys mode when a focused picker is selected.*/
    private static final int[] OPTION_STATE_FOCUS = new int[] {
            android.R.attr.state_enabled,
            android.R.attr.state_focused
    };

    /**
     * The state matcher for the picker keys mode when the selected key start to be
     * pressed by the user.
     */
    private static final int[] OPTION_STATE_PRESSED = new int[] {
            android.R.attr.state_enabled,
            android.R.attr.state_pressed
    };


    /***
     * The constructor for the date and time picker keypad.
     * <p>
     * @param amazonKeyboard Parent keyboard.
     * <p>
     * @param resources Application standard accessor for drawables, texts, etc.
     * <p>
     * @param xmlResourceForExtraaParsing Custom keypad XML attributes are added as 'keyboard:'
     *                                     namespace and included inside the layout xml standard
     *                                     <Key> declaration.
     */
    public DateTimePickerKeypad (AmazonKeyboard amazonKeyboard, Resources resources,
                                 XmlResourceParser xmlResourceForExtraaParsing) {
        super(amazonKeyboard, resources, xmlResourceForExtraaParsing);

        if (resources != null && xmlResourceForExtraaParsing != null) {
            int eventType;

            /* Getting additional attributes for the current <keypad>.   */
            final TypedArray resultDateTimePicker = resources.obtainAttributes (Xml.asAttributeSet (xmlResourceForExtraaParsing),
                    R.styleable.Keyboard_DateTimePickerKeypad);
            if (resultDateTimePicker != null) {
                // Spacing defaults to 0 when the attribute is missing.
                mSpacing = resultDateTimePicker.getDimensionPixelSize (R.styleable.Keyboard_DateTimePickerKeypad_spacing, 0);
                resultDateTimePicker.recycle();
            }

            /* Getting the keyboard attributes of the keypad element to read its paddings.*/
            final TypedArray resultKeyboard = resources.obtainAttributes (Xml.asAttributeSet (xmlResourceForExtraaParsing),
                    R.styleable.Keyboard);

            /* Getting the keypad descriptor padding values. */
            if (resultKeyboard != null) {
                int defaultValue;
				// A single padding value is the default for all four sides, then each side
				// attribute may override it; horizontal fractions use the display width and
				// vertical ones the display height.
				defaultValue = AmazonKeyboard.getDimensionOrFraction (resultKeyboard, R.styleable.Keyboard_padding,
                        amazonKeyboard.getDisplayWidth(), 0);
                mPadding.bottom = defaultValue;
                mPadding.right = defaultValue;
                mPadding.top = defaultValue;
                mPadding.left = defaultValue;

                /** Overwriting all the paddings. */
                mPadding.left = AmazonKeyboard.getDimensionOrFraction (resultKeyboard, R.styleable.Keyboard_paddingLeft,
                        amazonKeyboard.getDisplayWidth(), mPadding.left);
                mPadding.top = AmazonKeyboard.getDimensionOrFraction (resultKeyboard, R.styleable.Keyboard_paddingTop,
                        amazonKeyboard.getDisplayHeight(), mPadding.top);
                mPadding.right = AmazonKeyboard.getDimensionOrFraction (resultKeyboard, R.styleable.Keyboard_paddingRight,
                        amazonKeyboard.getDisplayWidth(), mPadding.right);
                mPadding.bottom = AmazonKeyboard.getDimensionOrFraction (resultKeyboard, R.styleable.Keyboard_paddingBottom,
                        amazonKeyboard.getDisplayHeight(), mPadding.bottom);
                resultKeyboard.recycle();
            }

            /*** Clear all the parsed objects from the previous declared picker view buttons. */
            mPickerAttrs.clear();
            try {

                /*Parsing the picker elements of the keypad.*/
                while ((eventType = xmlResourceForExtraaParsing.next()) != XmlPullParser.END_DOCUMENT) {
                    final String tagName = xmlResourceForExtraaParsing.getName();

                    /** Start tags of the picker elements. */
                    if (eventType == XmlPullParser.START_TAG) {

                        /***** <DatePicker> *****/
                        if (TAG_DATE_PICKER.equals(tagName)) {
                            final Picker currentPicker = new Picker(amazonKeyboard, resources, xmlResourceForExtraaParsing);
                            currentPicker.mPickerType = PickerType.DATE_PICKER;
                            mPickerAttrs.add(currentPicker);
                            continue;
                        }

                        /***** <TimePicker> *****/
                        if (TAG_TIME_PICKER.equals(tagName)) {
                            final Picker currentPicker = new Picker(amazonKeyboard, resources, xmlResourceForExtraaParsing);
                            currentPicker.mPickerType = PickerType.TIME_PICKER;
                            mPickerAttrs.add(currentPicker);
                            continue;
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {

                        /**< The end of the keypad element ends the parsing. */
                        if (TAG_EXTRA_KEYPAD.equals(tagName)) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "DateTimePickerKeypad parse error", e);
            }
        }
    }

    private void announceAccessibilityInfo() {
        final StringBuilder builder = new StringBuilder();

        for (Picker picker : mPickers) {
            // Announces every picker as "title value. " in the order of mPickers.
            builder.append(picker.getDescription());
            builder.append(". ");
        }

        final View view = mParentKeyboard.getParentView();
        if (view != null) {
            view.announceForAccessibility(builder);
        }
    }

    /***
     * Configure the window of the {@link AlertDialog} so it can be shown from the
     * keyboard: it gets the application window token of the keyboard view and is
     * shown as an attached dialog.
     * <p>
     * @param alertDialog The AlertDialog whose window will be configured.
     * <p>
     * @throws InterruptedException The thread wait required to get the proper token
     *                              for the WindowManager was interrupted.
     */
    private void configureDialog(final AlertDialog alertDialog) throws InterruptedException {

        /*** Configuring the datePickerDialog to avoid the IllegalWindow exception.  ***/
        final View view = mParentKeyboard.getParentView();
        final int MAX_TOKEN_WAIT = 100;
        final int WAIT_IN_MS = 10;
        int attempt = 0;
        if (view != null) {
            final Window window = alertDialog.getWindow();
            final WindowManager.LayoutParams layoutParams = window.getAttributes();
            do {
                layoutParams.token = view.getApplicationWindowToken();
                // Polls for the window token every 10 ms for up to 100 tries, about one second,
                // before going on; a token still null after that is set as is.
                if (layoutParams.token == null && attempt < MAX_TOKEN_WAIT) {
                    attempt++;
                    Thread.sleep (WAIT_IN_MS);
                } else {
                    break;
                }
            } while (true);

            // The dialog is attached to the keyboard window through the token found above, so it
            // must be set after the polling loop.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes (layoutParams);

            // FLAG_ALT_FOCUSABLE_IM inverts how the dialog interacts with the input method, as the
            // standard window flag defines.
            window.addFlags (WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        else {
            Log.e (TAG, "The view is NULL.");
        }
    }

    /**
     * Retrieves the current date and time, using system time and using the system
     * current time zone.
     * <p>
     * @return {@link GregorianCalendar} object representing the current date using
     * user time zone with HOUR_OF_DAY, MINUTE, YEAR, MONTH and DAY_OF_MONTH as
     * current.
     */
    private GregorianCalendar getCurrentCalendar() {

        /** getting current date and time. */
        final GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis (System.currentTimeMillis());

        return calendar;
    }

    /**
     * Returning the current picker based on the internally saved index.
     * <p>
     * @return Picker instance representing the picker button currently focused by
     * the user.
     */
    private Picker getCurrentOption() {
        // Returns null when mIndex is -1 or out of range, which is the case after focus is lost.
        return getOption (mIndex);
    }

    /**
     * Parses the ':' separated time stamps of the current input.
     * <p>
     * @param customDateList The current input, or null.
     * @return ArrayList with one time stamp per field, -1 for an empty field, or
     * null when there is no input.
     */
    private ArrayList<Long> getDateListFromCurrentInput (final String customDateList) {
        ArrayList<Long> dateList = null;

        if (customDateList != null) {
            dateList = new ArrayList<Long>();
            final int length = customDateList.length();
            long value = 0;
            for (int i = 0; i < length; ++i) {
                final char character = customDateList.charAt (i);
                if (':' == character) {

                    /* A leading or repeated ':' marks an empty field. */
                    if ((0 == i) || (':' == customDateList.charAt (i - 1))) {
                        dateList.add (-1L);
                    } else {
                        dateList.add (value);
                    }
                    value = 0;
                } else {
                    // Each digit character adds to a decimal accumulator, so "12:345" yields 12
                    // and then 345; a non-digit adds its numeric value, or -1, without raising an
                    // error.
                    value = 10 * value + Character.getNumericValue (character);
                }
            }

            /* Saving last value. */
            if (0 != value) {
                dateList.add (value);
            }
        }

        return dateList;
    }

    /**
     * Returns the picker at the given index, or null when the index is out of
     * range.
     * <p>
     * @param index The picker index.
     * <p>
     * @return Picker instance saved in the array of Picker items at the defined
     * index/position.
     */

    private Picker getOption (final int index) {
        if (!isValidPickerIndex (index)) 
            return null;
        return mPickers.get(index);
    }

    /**
     * State matcher for draw() to keep basic key states on the sync.
     * <p>
     * @param option Picker item already configured.
     * <p>
     * @return State object to draw the option colors and backgrounds.
     */
    private int[] getOptionState (final Picker option) {
        int[] state = OPTION_STATE_DISABLED;
        if (option != null) {
            // A selected picker is shown focused, or pressed while mPressed is set; an unselected
            // one is shown normal, and a null picker disabled.
            state = (option.mSelected) ?
                    (!option.mPressed) ? OPTION_STATE_FOCUS : OPTION_STATE_PRESSED
                    : OPTION_STATE_NORMAL;
        }
        return state;
    }

    /**
     * Send an accessibility event for the current keyboard.
     * <p>
     * @param componentId   The component ID that is being "acted upon."
     * @param eventType     The eventType that we are sending.
     */
    private void sendAccessibilityEvent (final int componentId, final int eventType) {
        if (null != mParentKeyboard && null != mParentKeyboard.mParentView) {
            final AmazonKeyboardView keyboardView =
                    mParentKeyboard.mParentView.get();

            if (keyboardView != null) {
                final Context context = keyboardView.getContext();
                if (AccessibilityHelper.isAccessibilityEnabled (context)) {
                    final ViewGroup rootView = keyboardView.getVirtualViewContainer();
                    final AccessibilityEvent event =
                            AccessibilityHelper.createAccessibilityEvent (componentId, eventType, rootView);
                    AccessibilityHelper.sendAccessibilityEvent (rootView, event);
                }
            }
        }
    }

    /**
     * Send the desired accessibility event for the chosen option.
     * <p>
     * @param index Button index.
     * <p>
     * @param event Type of the accessibility event.
     */
    private void sendAccessibilityEventForOption (final int index, final int event) {
        if (isValidPickerIndex (index)) {
            /* Picker virtual view ids start at 4112. */
            sendAccessibilityEvent (4112 + index, event);
        }
    }

    /** ========================= <AbstractKeypad> Methods ========================= ***//**
     * ==================================================================================================================**/

    @Override
    public void configureFromBundle (final Context context, final Bundle argumentsBundle, final String currentInput) {

        /// Time stamps already present in the current input, one per picker.
        final ArrayList<Long> customDateList= getDateListFromCurrentInput (currentInput);

        /* Standard layout picker title size.*/
        DEFAULT_PICKER_TITLE_SIZE = context.getResources().getDimensionPixelOffset (R.dimen.default_picker_title_size);

        /* Standard layout picker value size. */
        DEFAULT_PICKER_VALUE_SIZE = context.getResources().getDimensionPixelOffset (R.dimen.default_picker_value_size);

        /** The index for the <Picker> who is the current focused key, by default the first one. */
        mIndex = 0;

        /*** Invalidate the whole keyboard calculated bounds. */
        mMinimalBounds.setEmpty();

        /** Clear the buttons that needs to be created from the input extras. */
        mPickers.clear();

        /* Obtain the initial states for the inserted pickers.*/
        final AmazonKeyboardView.InputExtras inputExtras = new AmazonKeyboardView.InputExtras (context, argumentsBundle);
        final boolean[] enablePickers = inputExtras.getEnablePickers();
        final String[] pickerTitles = inputExtras.getPickerTitles();
        final String datePattern = inputExtras.getDatePattern();
        if (!TextUtils.isEmpty (datePattern)) {
            mDatePattern = datePattern;
        }
        final boolean is24HourView = inputExtras.is24HourView();
        final long[] initialDateTimes = inputExtras.getInitialDates();
        final long[] dateRanges = inputExtras.getDateRanges();

        /* Current time, used by pickers without an initial time stamp. */
        final GregorianCalendar currentCalendar = getCurrentCalendar();
        // Each initial date is taken as milliseconds since the epoch in the default time zone.
        GregorianCalendar[] initialCalendars = null;
        if(initialDateTimes == null) initialCalendars = null;
        else{
            initialCalendars = new GregorianCalendar[initialDateTimes.length];
            for(int i=0; i<initialDateTimes.length; i++){
                initialCalendars[i] = new GregorianCalendar();
                initialCalendars[i].setTimeInMillis(initialDateTimes[i]);
            }
        }

        /*** The common width and height for all the pickers is calculated to not make this operation every time draw()
         * gets called. */
        mBackgroundWidth = mParentKeyboard.getDisplayWidth();
        mBackgroundHeight = mParentKeyboard.getDisplayHeight();

        /*** The display width is used as the value can use a whole row. */
        mPickerValueWidth = mParentKeyboard.getDisplayWidth();

        /// Clear previous data in the picker array list.
        mPickers.clear();

        /* No picker is created when no enable flags were passed. */
        if (enablePickers != null) {
            int i = 0, index = 0;
            for (Picker mPicker : mPickerAttrs) {

                /* Stop at the end of the enable flags array. */
                if (i >= enablePickers.length) {
                    break;
                }
                /* Filtering <DateTimePicker>(just create enabled ones).*/
                if (enablePickers[i]) {

                    /*** Setting the picker text. */
                    if (pickerTitles != null && (i < pickerTitles.length))
                    {
                        mPicker.mPickerTitle = pickerTitles[i];
                    }
                    else
                    {
                        mPicker.mPickerTitle = "";
                    }

                    /* Selecting the current time or the initial time stamp to configure both picker text and Dialog. */
                    GregorianCalendar initialCalendar;
                    if (initialCalendars != null && (initialCalendars.length > i)) {
                        initialCalendar = initialCalendars[i];
                    } else {
                        initialCalendar = currentCalendar;
                    }

                    /***** <DatePicker> *****/
                    if (mPicker.mPickerType == PickerType.DATE_PICKER) {
                        // The input stamps are indexed by the count of enabled pickers (index),
                        // whereas titles, initial dates and ranges are indexed by the position in
                        // the layout (i); both only match when every earlier picker is enabled.
                        if ((customDateList != null) && (index < customDateList.size()) &&
                                (customDateList.get (index) != -1))
                        {
                            initialCalendar = new GregorianCalendar();
                            final long miliseconds = customDateList.get (index);
                            initialCalendar.setTime (new Date (miliseconds));
                        }
                        /***Getting the picker formatted text based on the picker calendar and the date pattern. */
                        mPicker.mPickerValue = DateFormat.format (mDatePattern, initialCalendar).toString();

                        try {

                            /***Build the DatePickerDialog. */
                            final AmazonDatePickerDialog alertDialog =
                                    new AmazonDatePickerDialog (
                                            context, mDateSetListener,
                                            initialCalendar.get (Calendar.YEAR),
                                            initialCalendar.get (Calendar.MONTH),
                                            initialCalendar.get (Calendar.DAY_OF_MONTH));
                            alertDialog.setDateFormatOrder (mDatePattern);
                            mPicker.mDialog = alertDialog;

                            // Ranges are stored as pairs, minimum at 2*i and maximum at 2*i+1; for
                            // i = 1 the minimum is dateRanges[2] and the maximum dateRanges[3],
                            // and a shorter array leaves one or both bounds unset.
                            if (dateRanges != null && dateRanges.length > 2 * i)
                            {
                                alertDialog.getDatePicker().setMinDate(dateRanges[2 * i]);
                            }
                            if (dateRanges != null && dateRanges.length > 2 * i + 1)
                            {
                                alertDialog.getDatePicker().setMaxDate(dateRanges[2 * i + 1]);
                            }
                        } catch (final Exception e) {
                            mPicker.mDialog = null;
                            Log.e (TAG, "Couldn't create the dialogs.", e);
                        }
                    }

                    /***** <TimePicker> *****/
                    else if (mPicker.mPickerType == PickerType.TIME_PICKER) {
                        if ((customDateList != null) && (index < customDateList.size()) &&
                                (customDateList.get (index) != -1))
                        {
                            initialCalendar = new GregorianCalendar();
                            final long miliseconds = customDateList.get (index);
                            initialCalendar.setTime (new Date (miliseconds));
                        }

                        /***Getting the picker formatted text based on the picker calendar and the time pattern. */
                        mTimePattern = (is24HourView) ? "kk:mm" : "hh:mm A";
                        mPicker.mPickerValue = DateFormat.format (mTimePattern, initialCalendar).toString();
                        try {

                            /***Build the TimePickerDialog. */
                            mPicker.mDialog = new TimePickerDialog (context, mTimeSetListener,
                                    initialCalendar.get (Calendar.HOUR_OF_DAY),
                                    initialCalendar.get (Calendar.MINUTE), is24HourView);
                        } catch (final Exception e) {
                            mPicker.mDialog = null;
                            Log.e (TAG, "Couldn't create the dialogs.", e);
                        }
                    }

                    /*** Configuring the rest of the picker attributes and flags. */
                    mPicker.mPickerCalendar = initialCalendar;

                    /*** Bounds for the picker background. */
                    if (mPicker.mBackground != null) {
                        mPicker.mBackground.setBounds (0, 0, mBackgroundWidth, mBackgroundHeight);
                    }

                    /***< Flag to arrange the dialog window during the first click on the picker. */
                    mPicker.mDialogConfigured = false;

                    /*** The value is not confirmed by the user for the new input yet. */
                    mPicker.mPickerValueConfirmed = false;

                    /*** Flag to ensure correct drawing of the focused key. */
                    mPicker.mSelected = false;

                    /*** Flag to ensure correct drawing of the focused key when the user press the <OK> button while hove this key. */
                    mPicker.mPressed = false;

                    /* Adding each single picker to local storage.*/
                    mPickers.add (mPicker);

                    ++index;
                }
                ++i;
            }
        }
        /// Update last picker index based on the resulted array size.
        mLastIndex = mPickers.size() -1;

        /***Restore the selection when the keypad already has the focus.*/
        if (hasFocus())
        {
            setInitialFocus();
        }

        // The announcement is delayed by ANNOUNCEMENT_DELAY_IN_MS and is posted on every
        // configuration, even with no pickers.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                announceAccessibilityInfo();
            };
        }, ANNOUNCEMENT_DELAY_IN_MS);
    }

    @Override
    public AccessibilityNodeInfo createAccessibilityCustomNodeInfo (final View view, final int virtualViewId) {

        /* Picker virtual view ids start at 4112. */
        final int index = virtualViewId - 4112;
        final Picker option = getOption (index);

        /* Ignore not valid keys(not set one). */
        if (null == option) 
            return null;

        final AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain (view, virtualViewId);

        // Setting information for the node, the parent is the container virtual view (id 3).
        node.setParent (view, 3);
        node.setPackageName (view.getContext().getPackageName());
        node.setClassName (DateTimePickerKeypad.class.getName());
        node.setEnabled (true);
        node.setText (option.mPickerValue);
        node.setVisibleToUser (true);
        node.setSelected (option.mSelected);
        node.addAction (AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS);
        node.addAction (AccessibilityNodeInfo.AccessibilityAction.ACTION_FOCUS);
        node.setClickable (true);
        node.setContentDescription (option.getDescription());

        // The picker bounds inside the keypad area, without the paddings.
        final Rect bounds = new Rect (mAccessibilityNodeArea);
        bounds.left += mPadding.left;
        bounds.right -= mPadding.right;
        bounds.top += mPadding.top;
        bounds.bottom = bounds.top + mBackgroundHeight;

        /** Process pickers after the first one as they needs to be moved their vertical position. */
        int offset = 0;
        for (int i = 0; i < index; ++i) {
            offset += mSpacing + mPickers.get (i).mPickerTitleHeight + mSpacing + mBackgroundHeight;
        }
        final int yOffset = offset + option.mPickerTitleHeight + mSpacing;
        bounds.offset (0, yOffset);

        node.setBoundsInParent (bounds);

        // Usage hint for the remote.
        final String hintText = view.getContext().getString (R.string.date_time_picker_keypad_usage_hint);
        node.getExtras().putString ("com.amazon.accessibility.usageHint.remote", hintText);

        // Converting the bounds to screen coordinates.
        final int annotatorLeftAndTop[] = new int[2];
        view.getLocationOnScreen (annotatorLeftAndTop);
        bounds.offset (annotatorLeftAndTop[0],annotatorLeftAndTop[1]);
        node.setBoundsInScreen (bounds);

        // Each picker is an item of a collection with a single column.
        node.setCollectionItemInfo (AccessibilityNodeInfo.CollectionItemInfo.obtain (index, 1, 0, 1, false, option.mSelected));

        return node;
    }

    @Override
    public Rect getMinimalBounds() {

        /*** Calculating the minimal bounds of the keypad from all its pickers. */
        if (mMinimalBounds.isEmpty() && !mPickers.isEmpty()) {
            int heightOffset = 0;

            /* Configuring each picker view.*/
            for (Picker mPicker : mPickers) {

                /* Creating StaticLayout for each picker to calculate the proper bounds. */
                if (!TextUtils.isEmpty (mPicker.mPickerTitle))
                {
                    mPicker.mPickerTitleLayout = new StaticLayout (mPicker.mPickerTitle, mPicker.mPickerTitlePaint,
                            mParentKeyboard.getDisplayWidth(),
                            mPicker.mPickerTitleAlignment.getAlignment(),
                            1.0f, 0.0f, false);
                    mPicker.mPickerTitleHeight = mPicker.mPickerTitleLayout.getHeight();
                }
                if (!TextUtils.isEmpty (mPicker.mPickerValue))
                {
                    mPicker.mPickerValueLayout = new StaticLayout (mPicker.mPickerValue, mPicker.mPickerValuePaint,
                            mPickerValueWidth,
                            mPicker.mPickerValueAlignment.getAlignment(),
                            1.0f , .0f, false);
                    mPicker.mPickerValueHeight = mPicker.mPickerValueLayout.getHeight();
                }
                // The height per picker must match the advance of yOffset in onDraw(), otherwise
                // the last picker is clipped or extra space is left below it.
                heightOffset += mPicker.mPickerTitleHeight + mSpacing + mBackgroundHeight + mSpacing;

            }

            final int keypadVerticalBounds = mPadding.top + mPadding.bottom + heightOffset;

            final int keypadHorizontalBounds =
                    mParentKeyboard.getDisplayWidth() + mPadding.left + mPadding.right;

            /** Configuring minimalBounds - taking on account current padding. */
            mMinimalBounds.set(0, 0, keypadHorizontalBounds, keypadVerticalBounds);
        }
        return mMinimalBounds;
    }

    @Override
    public int[] getPressedCodes() {

        /* Digits of a single time stamp, in reverse order. */
        final ArrayList<Character> buffer = new ArrayList<Character>();

        /* The characters of all the time stamps, separated by ':'. */
        final ArrayList<Character> resultString = new ArrayList<Character>();
        boolean isEmptyList = true;

        /** Taking into account only the values confirmed by the user.*/
        for (final Picker option : mPickers) {

            if(option.mPickerValueConfirmed == true)
            {
                /* Extracting the digits of the time stamp. */
                buffer.clear();
                long reversedPickerDate =
                        option.mPickerCalendar.getTimeInMillis();   /// Retrieving milisec time stamp
                // Digits are collected least significant first, so the loop below copies them back
                // in reverse; for 1234 the buffer holds '4','3','2','1'. A time stamp of 0 or
                // below adds no digits, which leaves an empty field between separators.
                while (reversedPickerDate > 0)
                {

                    /** Replace the value with the correct ASCII code. */
                    buffer.add ((char) ((reversedPickerDate % 10) + '0'));
                    reversedPickerDate /= 10;
                }

                /** Store the extracted date. */
                for (int i = buffer.size() - 1; i >= 0; --i) {
                    resultString.add (buffer.get(i));
                }
                isEmptyList = false;
            }
            /** Separate each field with the : token. */
            resultString.add (':');
        }

        int[] result;
        if (isEmptyList) {
            result = new int[0];
        } else {
            final int iTotalChars = resultString.size();
            // Every picker appends one trailing ':' whether or not its value was confirmed, so the
            // last character is always a separator and is dropped here; two pickers with only the
            // second confirmed at 1000 give ":1000".
            result = new int[iTotalChars - 1];
            for (int i = 0; i < iTotalChars - 1; ++i) {
                result[i] = resultString.get (i);
            }
        }
        lastPressedCode = result;        /// Saving the codes in the internal buffer.
        // The built codes go to lastPressedCode and only reach the listener through the bundle
        // built in onDateSet; callers of this method always get an empty array.
        return new int[0];               /// Returning empty list as we are reading values with the onFinish listener.
    }

    @Override
    public boolean hasFocus() {
        return mFocus;
    }

    @Override
    public boolean hasInitialFocus() {
        return true;
    }

    /**
     * Validating the index against the array of pickers.
     * <p>
     * @param index Picker index.
     * <p>
     * @return TRUE: The index is valid, FALSE: The index it's not valid and it
     * must not be used.
     *
     */
    public boolean isValidPickerIndex (final int index) {
        return ((index >= 0) && (index < mPickers.size()));
    }

    @Override
    public void onAccessibilityNodeInfoCreated (final View hostView, final AccessibilityNodeInfo node) {
        // Saves the keypad's bounds in its parent for the virtual pickers created later.
        node.getBoundsInParent (mAccessibilityNodeArea = new Rect());
        node.setClassName (DateTimePickerKeypad.class.getName());
        node.setFocusable (true);
        node.setFocused (mFocus);

        node.setCollectionInfo (AccessibilityNodeInfo.CollectionInfo.obtain(mPickers.size(), 1, false,
                AccessibilityNodeInfo.CollectionInfo.SELECTION_MODE_SINGLE));

        // Adding a virtual view for each picker
        for (int i = 0; i < mPickers.size(); ++i) {
            node.addChild (hostView, 4112 + i);
        }
    }

    @Override
    public void onDraw (final Canvas canvas, final Rect bounds) {
        if (!mPickers.isEmpty()) {

            /* Common values shared between keys to optimize calculation.*/
            int[] optionState;
            int yOffset = 0;

            // The left padding is used as the horizontal offset for every element of each picker.
            final int xOffset = mPadding.left;

            /* Configuring initial position values of the keyboard. */
            canvas.translate (bounds.left, bounds.top);

            /** Paint all the datetime option buttons. */
            for (final Picker option : mPickers) {
                /* Getting the current state of the key and showing later the visual state associated with it.*/
                optionState = getOptionState (option);

                /* Draw title of current picker, shown above its button. */
                if (option.mPickerTitleLayout != null) {
                    canvas.translate (xOffset, yOffset);
                    option.mPickerTitleLayout.draw (canvas);
                    canvas.translate (-xOffset, -yOffset);
                }

                /* Draw picker button, according to the option state.*/
                if (option.mBackground != null) {
                    final int backgroundOffset = option.mPickerTitleHeight + yOffset + mSpacing;
                    option.mBackground.setState (optionState);
                    canvas.translate (xOffset, backgroundOffset);
                    option.mBackground.draw (canvas);
                    canvas.translate (-xOffset, -backgroundOffset);
                }

                /* Draw picker value on picker buttons.*/
                if (option.mPickerValueLayout != null) {

                    /** Below the title and the spacing, centered vertically in the picker background. */
                    final int valueOffset = option.mPickerTitleHeight + yOffset + mSpacing +
                            Math.round ((mBackgroundHeight - option.mPickerValueHeight) / 2.0f);

                    /** Setting the value color for the current state. */
                    option.mPickerValuePaint.setColor ((option.mPickerValueColor != null) ?
                            option.mPickerValueColor.getColorForState (optionState,Color.BLACK) : Color.BLACK);

                    /* Draw the text per picker at its position.*/
                    canvas.translate (xOffset, valueOffset);
                    option.mPickerValueLayout.draw (canvas);

                    /* Translate back to the keypad origin. */
                    canvas.translate (-xOffset, -valueOffset);
                }
                // Each picker takes spacing, title, spacing and background height, in the same
                // order used for the value and background offsets above; getMinimalBounds() sums
                // the same four terms.
                yOffset += mSpacing + option.mPickerTitleHeight + mSpacing + mBackgroundHeight;
            }

            /* Translating back to avoid affect any content drawn outside the keypad element. */
            canvas.translate (-bounds.left, -bounds.top);
        }
    }

    @Override
    public void onFocusAcquired (final FocusDirection fromDirection) {
        mFocus = true;

        /* Never will be used with a empty option list, just in case.*/
        if (!mPickers.isEmpty()) {
            // Entering while moving down selects the last picker, from any other direction the
            // first.
            mIndex = (fromDirection == AbstractKeypad.FocusDirection.FOCUS_DOWN) ?
                    mLastIndex : 0;
            getCurrentOption().mSelected = true;

            sendAccessibilityEventForOption (mIndex, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            /* The container virtual view has id 3. */
            sendAccessibilityEvent (3, AccessibilityEvent.TYPE_VIEW_SELECTED);
        }
        else {
            mIndex = -1;
        }
    }

    @Override
    public FocusDirection onFocusChanged(final KeyEvent event) {
        final int oldIndex = mIndex;
        FocusDirection direction = FocusDirection.FOCUS_NO_CHANGE;
        switch (event.getKeyCode()) {

            /*** <DPAD_UP> event. */
            case KeyEvent.KEYCODE_DPAD_UP:

                /* Leaving the keypad upwards from the first picker.*/
                if (mIndex == 0) {
                    direction = FocusDirection.FOCUS_UP;
                }

                /* Processing in reverse order.*/
                else if (!mPickers.isEmpty()) {
                    getCurrentOption().mSelected = false;
                    --mIndex;
                    getCurrentOption().mSelected = true;
                }
                break;

            /*** <DPAD_DOWN> event.*/
            case KeyEvent.KEYCODE_DPAD_DOWN:

                /* Leaving the keypad downwards from the last picker.*/
                if (mIndex == mLastIndex) {
                    direction = FocusDirection.FOCUS_DOWN;
                }

                /* Processing keys in sequence.*/
                else if (!mPickers.isEmpty()) {
                    getCurrentOption().mSelected = false;
                    ++mIndex;
                    getCurrentOption().mSelected = true;
                }
                break;

            /*** Ignoring other possibilities. */
            case KeyEvent.KEYCODE_DPAD_CENTER:
            default:
                // Method is called with keycodes that we aren't interested in processing.
                break;
        }

        // Send the accessibility event only if the index has changed, trigger by DPAD UP and DOWN keys
        if (oldIndex != mIndex) {
            sendAccessibilityEventForOption (oldIndex, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            sendAccessibilityEventForOption (mIndex, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            sendAccessibilityEvent (3, AccessibilityEvent.TYPE_VIEW_SELECTED);
        }

        return direction;
    }

    @Override
    public void onFocusLost (final FocusDirection direction) {
        mFocus = false;
        if (!mPickers.isEmpty()) {
            getCurrentOption().mSelected = false;
        }
        // -1 marks no selection, so onSelectionPressed() does nothing until focus is acquired
        // again.
        mIndex = -1;
    }

    @Override
    public boolean onSelectionPressed (final int selection) {
        boolean showing = false;

        /* Processing pressed <OK> event.*/
        if((selection == 0) && (isValidPickerIndex(mIndex))){
            getCurrentOption().showDialog();
            getCurrentOption().mPressed = true;
            showing = true;
        }
        return showing;
    }

    @Override
    public void onSelectionReleased() {
        if (isValidPickerIndex(mIndex)) {
            getCurrentOption().mPressed = false;
        }
    }

    @Override
    public void registerOnKeypadTaskFinishListener (final AbstractKeypad.OnKeypadTaskFinishListener listener) {
        mOnKeypadTaskFinishListener = listener;
    }

    @Override
    public void reset() {

        /** In case we are closing the keyboard without ending our working dialogs, we must close them.  */
        for (Picker option : mPickers) {
            if (option.mDialog != null) {
                option.mDialog.dismiss();
            }
        }
        unregisterOnKeypadTaskFinishListener();
    }

    @Override
    public void setInitialFocus() {
        // Initial focus behaves like entering from above and selects the first picker.
        onFocusAcquired(AbstractKeypad.FocusDirection.FOCUS_UP);
    }

    @Override
    public void unregisterOnKeypadTaskFinishListener() {
        mOnKeypadTaskFinishListener = null;
    }

    /** ========================= DateTimePicker Item support ========================= ***//**
     * ==================================================================================================================**/

    /**
     * Structure created to hold all the needed item for each picker dialog
     * during runtime, avoiding further configurations.
     *
     */
    public class Picker {

        /*** Picker colorStateList to get the color of the text with the right states.*/
        private ColorStateList mPickerValueColor;

        /** The lines of text used to show the title. */
        private StaticLayout mPickerTitleLayout;

        /** The lines of text used to show the value of the picker. */
        private StaticLayout mPickerValueLayout;

        /** The height of title text draw region.*/
        private int mPickerTitleHeight;

        /** The height of the text draw region.*/
        private int mPickerValueHeight;

        /** The title text to be shown and styled as part of the draw method. */
        private String mPickerTitle;

        /** The value text to be shown and styled as part of the draw method. */
        private String mPickerValue;

        /** Flag for a value confirmed by the user; only confirmed values are reported. */
        private boolean mPickerValueConfirmed = false;

        /** The font to be used by the layout object which measure and draw the text. */
        private final TextPaint mPickerTitlePaint;

        /** The font to be used by the layout object which measure and draw the picker text. */
        private final TextPaint mPickerValuePaint;

        /** The text alignment based on the ENUMs available values. */
        private TextAlignment mPickerTitleAlignment = TextAlignment.CENTER;

        /** The text alignment based on the ENUMs available values. */
        private TextAlignment mPickerValueAlignment = TextAlignment.CENTER;

        /** The background of the picker. */
        private Drawable mBackground;

        /** The text typeFace. */
        private Typeface mTypeface;

        /** The size of title and value text. */
        private int mPickerTitleSize;
        private int mPickerValueSize;

        /** The PickerType: date or time picker. */
        private PickerType mPickerType;

        private boolean mSelected = false;   /// Controlling the current state to show the current focused Picker.
        private boolean mPressed = false;    /// State that controls if the picker is pressed or not and allows to change the visuals cues during the transition.
        private boolean mDialogConfigured = false;  /// Flag to ensure that the dialog is configured just once.

        /** The calendar that hold internally user -or- programmer selected time stamp. */
        private GregorianCalendar mPickerCalendar;

        /** The dialog to be shown for picking the value. */
        private AlertDialog mDialog;

        /**
         * Picker constructor.
         * <p>
         * @param keyboard The current keyboard.
         * <p>
         * @param resources The application resources.
         * <p>
         * @param layoutParser The layout parser with the picker descriptor layout.
         */
        public Picker (final AmazonKeyboard keyboard, final Resources resources, final XmlResourceParser layoutParser) {

            /* Text paint for title and current picker value.*/
            mPickerTitlePaint = new TextPaint();
            mPickerValuePaint = new TextPaint();

            /* Retrieving the DateTimePicker personalized attributes.*/
            final TypedArray resultPicker = resources.obtainAttributes (Xml.asAttributeSet (layoutParser),
                    R.styleable.Keyboard_DateTimePickerKeypad);

            if (resultPicker != null) {
                /* Default value alignment is centered, default title alignment is left. */
                mPickerValueAlignment = TextAlignment.values()[resultPicker.getInt (R.styleable.Keyboard_DateTimePickerKeypad_pickerValueAlignment, TextAlignment.CENTER.ordinal())];
                mPickerTitleAlignment = TextAlignment.values()[resultPicker.getInt (R.styleable.Keyboard_DateTimePickerKeypad_pickerTitleAlignment, TextAlignment.LEFT.ordinal())];
                mBackground = resultPicker.getDrawable (R.styleable.Keyboard_DateTimePickerKeypad_android_background);

                mTypeface = AmazonKeyboard.getFontTypeFace (resultPicker, R.styleable.Keyboard_DateTimePickerKeypad_fontFace);
                mTypeface = mTypeface != null ? mTypeface :
						FontUtils.FontType.HelveticaNeue.mTypeface;

                mPickerValueColor =
                        resultPicker.getColorStateList (R.styleable.Keyboard_DateTimePickerKeypad_android_textColor);
                // Title and value size come from the same textSize attribute and differ only in
                // their default.
                mPickerTitleSize =
                        AmazonKeyboard.getDimensionOrFraction(resultPicker, R.styleable.Keyboard_DateTimePickerKeypad_android_textSize,
                                keyboard.getDisplayWidth(), resources.getDimensionPixelOffset (R.dimen.default_picker_title_size));

                mPickerValueSize =
                        AmazonKeyboard.getDimensionOrFraction(resultPicker, R.styleable.Keyboard_DateTimePickerKeypad_android_textSize,
                                keyboard.getDisplayWidth(), resources.getDimensionPixelOffset (R.dimen.default_picker_value_size));

                resultPicker.recycle();
            }

            /* Common configuration for Picker texts.*/
            mPickerTitlePaint.setColor (resources.getColor (R.color.date_picker_title_text_color));

            /* Configuring default extra keypad text paints styles.*/
            initPaint(mPickerTitlePaint, mPickerTitleSize);
            initPaint(mPickerValuePaint, mPickerValueSize);

        }

        /*** ====================== Picker Methods ====================== ***//**
         * ==================================================================================================================**/

        /**
         * Return the AccessibilityNodeInfo description.
         * <p>
         * @return String with the AccessibilityNodeInfo description.
         */
        public String getDescription() {
            // Gives "null" text for a title or value not yet set.
            return mPickerTitle + " " + mPickerValue;
        }

        /** Initialize the Paint object using the current typeFace and
         * the passed text size. */
        public void initPaint(final Paint paint, final int textSize)
        {
            paint.setAntiAlias (true);
            paint.setSubpixelText (true);
            paint.setTextAlign (Paint.Align.LEFT);
            paint.setTypeface (mTypeface);
            paint.setTextSize (textSize);
        }

        /**
         * Showing the configured dialog.
         */
        public void showDialog() {
            if (null != mDialog) {
                // The window is configured only on the first show; mDialogConfigured is set even
                // when the wait was interrupted, so it is never retried.
                if (!mDialogConfigured) {

                    /* Configuring the datePickerDialog to avoid the IllegalWindow exception. */
                    try {
                        configureDialog (mDialog);
                    }
                    catch (final InterruptedException e) {}
                    mDialogConfigured = true;
                }

                /* Ensuring that the Dialog shows the current picker info. */
                if (mPickerType == PickerType.TIME_PICKER) {
                    ((TimePickerDialog) mDialog).updateTime (mPickerCalendar.get (GregorianCalendar.HOUR_OF_DAY),
                            mPickerCalendar.get (GregorianCalendar.MINUTE));
                }

                else if (mPickerType == PickerType.DATE_PICKER) {
                    ((AmazonDatePickerDialog) mDialog).updateDate (mPickerCalendar.get (GregorianCalendar.YEAR),
                            mPickerCalendar.get (GregorianCalendar.MONTH),
                            mPickerCalendar.get (GregorianCalendar.DAY_OF_MONTH));
                }
                mDialog.show();
            }
        }
    }
}
