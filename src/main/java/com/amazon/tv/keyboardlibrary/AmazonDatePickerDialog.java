/*
 * Restyles the platform date picker dialog as a single row of spinners for key-driven input.
 * onCreate finds the framework's spinner container and its year, month and day NumberPickers, by
 * resource id on SDK 30 and later or by reflection on the picker's delegate before that, then
 * removes each spinner's selection divider and caps its height. show then hides the button bar,
 * re-adds the three spinners in the order getDateFormatOrder reads from a date pattern, and sets
 * font and focus-dependent text colours through NumberPicker's private paint and input fields. It
 * also wires click and focus listeners, and setDateFormatOrder must be called before show for a
 * custom order to apply.
 */
package com.amazon.tv.keyboardlibrary;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.amazon.tv.util.FontUtils;

import java.lang.reflect.Field;
import java.util.Locale;

import com.amazon.tv.UnhandledException;

public class AmazonDatePickerDialog extends DatePickerDialog {
    private static final String TAG = "AmazonDatePickerDialog";
    /**
     * Declared field names on the DatePicker's delegate, matched by extractPrivateMembers below
     * SDK 30.
     */
    private static final String YEARSPINNER = "mYearSpinner";
    private static final String MONTHSPINNER = "mMonthSpinner";
    private static final String DAYSPINNER = "mDaySpinner";
    private static final String SPINNERS = "mSpinners";
    /**
     * Width given to the spinner row's layout params; layout params take pixels.
     */
    private static final int DIALOG_WIDTH = 830;
    /**
     * Written into each NumberPicker's private mMaxHeight field by customizeNumberPicker.
     */
    private static final int NUMBER_PICKER_HEIGHT = 220;
    private static final int FOS8_SDK_VERSION = 30;

    private Resources mResources;
    private DatePicker mDatePicker;
    private NumberPicker mYearSpinner;
    private NumberPicker mMonthSpinner;
    private NumberPicker mDaySpinner;
    private LinearLayout mSpinners;
    /**
     * Pattern that decides spinner order; stays null until setDateFormatOrder or the first show
     * fills it.
     */
    private String mPattern;

    /**
     * Loaded in customizeDatePicker and read later by the focus listeners set in
     * setupNumberPicker.
     */
    private int mNumberPickerFocusedTextColor;
    private int mNumberPickerUnFocusedTextColor;

    public AmazonDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener, int year, int month, int day) {
        super(context, R.style.AmazonDatePickerDialogStyle, listener, year, month, day);
    }

    /**
     * Empty, so any title passed here is dropped and the dialog shows none through this call.
     */
    @Override
    public void setTitle(CharSequence title) {

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDatePicker = getDatePicker();
        mResources = getContext().getResources();

        // Must follow super.onCreate, which builds the views that findViewById and the delegate
        // lookup read.
        extractPrivateMembers();
    }

    public void show() {
        super.show();
        // Runs after super.show because getButton and the spinner views are only available once
        // the dialog has been created.
        customizeDatePicker();
    }

    private void customizeDatePicker() {
        // The positive button's parent is the button bar; hiding it hides every dialog button, yet
        // the positive button can still be clicked in code by setupNumberPicker.
        View buttonClose = (View) getButton(BUTTON_POSITIVE).getParent();
        buttonClose.setVisibility(View.GONE);

        mNumberPickerFocusedTextColor =
                mResources.getColor(R.color.date_picker_spinner_text_focused_color);
        mNumberPickerUnFocusedTextColor =
                mResources.getColor(R.color.date_picker_spinner_text_unfocused_color);

        mDatePicker.setBackground(getContext().getDrawable(R.drawable.keyboard_background));
        // Retries the lookup in case the onCreate attempt failed; if it still fails, the failure
        // is reported and all spinner customization below is skipped.
        if (mSpinners == null) {
            extractPrivateMembers();
            if (mSpinners == null) {
                UnhandledException.onException(AmazonDatePickerDialog.TAG, new IllegalAccessException(
                        "Error finding mSpinners from DatePicker," +
                                " please check if those fields still exist"));
            }
        }

        if (mSpinners != null) {
            // Empties the row so the spinners can be re-added in pattern order.
            mSpinners.removeAllViews();

            if (mPattern == null) {
                // Fallback to the locale's pattern; for US English this is "MMM dd, yyyy", which
                // getDateFormatOrder turns into M, d, y.
                mPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMMdd");
            }

            ViewGroup.LayoutParams pickerLayoutParams = mSpinners.getLayoutParams();
            pickerLayoutParams.width = DIALOG_WIDTH;
            pickerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mSpinners.setLayoutParams(pickerLayoutParams);

            // The order array always has three slots; a slot stays '\0' when the pattern lacks
            // that field and then falls to the default case.
            for (int i = 0, length = getDateFormatOrder(mPattern).length; i < length; i++) {
                switch (getDateFormatOrder(mPattern)[i]) {
                    case 'y':
                        mSpinners.addView(mYearSpinner);
                        break;
                    case 'M':
                        mSpinners.addView(mMonthSpinner);
                        break;
                    case 'd':
                        mSpinners.addView(mDaySpinner);
                        break;
                    default:
                        Log.d(AmazonDatePickerDialog.TAG, "Not recognized character, skipping");
                }

                try {
                    // Child i is the spinner just added as long as every earlier slot was
                    // recognised.
                    final NumberPicker numberPicker = (NumberPicker) mSpinners.getChildAt(i);
                    Typeface typeface = FontUtils.getTypeface(
                            mResources.getString(R.string.date_picker_keypad_spinner_font_face));
                    setNumberPickerTextFont(numberPicker, typeface);
                    // The first spinner in order starts with the focused colour and the others
                    // with the unfocused one; the focus listeners change them later.
                    if (i == 0) {
                        setNumberPickerTextColor(numberPicker, mNumberPickerFocusedTextColor);
                    } else {
                        setNumberPickerTextColor(numberPicker, mNumberPickerUnFocusedTextColor);
                    }
                } catch (Exception exception) {
                    UnhandledException.onException("Fail to get mSelectorWheelPaint and/or mInputText from" +
                            "NumberPicker, might caused by fwk code version update.", exception);
                }
            }
            // Listeners go on all three spinners whatever the pattern order.
            setupNumberPicker(mYearSpinner);
            setupNumberPicker(mMonthSpinner);
            setupNumberPicker(mDaySpinner);
        }
    }

    private void extractPrivateMembers() {
        try {
            // From SDK 30 the views are found by the framework's own ids "pickers", "year",
            // "month" and "day" in the android package.
            if (Build.VERSION.SDK_INT >= 30) {
                Resources res = Resources.getSystem();
                mSpinners = (LinearLayout) findViewById(res.getIdentifier("pickers", "id", "android"));
                mYearSpinner = (NumberPicker) findViewById(res.getIdentifier("year", "id", "android"));
                mMonthSpinner = (NumberPicker)findViewById(res.getIdentifier("month", "id", "android"));
                mDaySpinner = (NumberPicker) findViewById(res.getIdentifier("day", "id", "android"));
            }else{
                // Below SDK 30, the DatePicker's private mDelegate is read and its declared fields
                // are scanned by name.
                Field dateDelegate = mDatePicker.getClass().getDeclaredField("mDelegate");
                dateDelegate.setAccessible(true);
                Object delegate = dateDelegate.get(mDatePicker);
                for (Field field : delegate.getClass().getDeclaredFields()) {
                    if (field.getName().equals(SPINNERS)) {
                        field.setAccessible(true);
                        mSpinners = (LinearLayout) field.get(delegate);
                    }
                    if (field.getName().equals(YEARSPINNER)) {
                        field.setAccessible(true);
                        mYearSpinner = (NumberPicker) field.get(delegate);
                    }
                    if (field.getName().equals(MONTHSPINNER)) {
                        field.setAccessible(true);
                        mMonthSpinner = (NumberPicker) field.get(delegate);
                    }
                    if (field.getName().equals(DAYSPINNER)) {
                        field.setAccessible(true);
                        mDaySpinner = (NumberPicker) field.get(delegate);
                    }
                }
            }

            // Any exception here, including one from a spinner that was not found, is only logged,
            // so fields keep whatever was found before it.
            customizeNumberPicker(mYearSpinner);
            customizeNumberPicker(mMonthSpinner);
            customizeNumberPicker(mDaySpinner);
        } catch (Exception e) {
            Log.e(AmazonDatePickerDialog.TAG, "Error finding variables " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Customize number picker to remove divider and set height.
     */
    private void customizeNumberPicker(NumberPicker numberPicker) throws IllegalAccessException {
        // Scanning declared fields rather than asking for them by name means an absent field is
        // skipped with no exception. Setting mSelectionDivider to null leaves no divider drawable.
        for (Field field : numberPicker.getClass().getDeclaredFields()) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                field.set(numberPicker, null);
            }
            if (field.getName().equals("mMaxHeight")) {
                field.setAccessible(true);
                field.set(numberPicker, NUMBER_PICKER_HEIGHT);
            }
        }
    }

    /**
     * Returns the order of the year, month and day fields in the given date pattern.
     */
    public static char[] getDateFormatOrder(String pattern) {
        // Holds y, M and d in the order they first appear; 'L' counts as month.
        char[] dateFormatOrder = new char[3];
        boolean added_y = false;
        boolean added_M = false;
        boolean added_d = false;
        int count = 0;
        int stringIndex = 0;
        while (stringIndex < pattern.length()) {
            char currentChar = pattern.charAt(stringIndex);
            switch (currentChar) {
                case 'd':
                    // added_d tells us if d is added to the dateFormatOrder
                    if (added_d != true) {
                        // If d is not added, we add it to the dateFormatOrder
                        dateFormatOrder[count] = 'd';
                        // Increment the count of the dateFromatOrder
                        count++;
                        added_d = true;
                    }
                    break;
                case 'M':
                case 'L':
                    if (added_M != true) {
                        // If M is not added, we add 'M' for either 'M' or 'L'
                        dateFormatOrder[count] = 'M';
                        count++;
                        added_M = true;
                    }
                    break;
                case 'y':
                    if (added_y == false) {
                        // If y is not added, we add it to the dateFormatOrder
                        dateFormatOrder[count] = 'y';
                        count++;
                        added_y = true;
                    }
                    break;
                // For the chars that does not represent a field in DatePickerDialog
                case 'G':
                    // go to the next char
                    break;
                // Quoted literal text is skipped and a doubled quote counts as one literal quote.
                // For example, "d 'de' MMMM 'de' y" yields d, M, y, and an unmatched quote throws.
                case '\'':
                    if (stringIndex < pattern.length() - 1 &&
                            pattern.charAt(stringIndex+1) == '\'') {
                        // Two quotes stand for a single quote.
                        // Therefore, we skip the character and go to the next char.
                        stringIndex++;
                    } else {
                        // Ignore thing within single quotation marks ''
                        stringIndex++;
                        stringIndex = pattern.indexOf('\'', stringIndex);
                        if (stringIndex == -1) {
                            // No matched single quotations. Throws exception
                            throw new IllegalArgumentException("Bad quoting in " + pattern);
                        }
                        stringIndex++;
                    }
                    break;
                // Any other ASCII letter, such as 'E' for weekday, throws, while separators like
                // '/', ',' and spaces are ignored. Because the call in customizeDatePicker's loop
                // header is outside its try, such an exception leaves show.
                default:
                    // Fall into an error
                    if (currentChar>= 'a' && currentChar <= 'z'
                            || currentChar >= 'A' && currentChar <= 'Z') {
                        throw new IllegalArgumentException("Bad pattern character '" +
                                currentChar + "' in " + pattern);
                    }
                    break;
            }
            stringIndex++;
        }
        // A pattern missing a field leaves the trailing slots as '\0'.
        return dateFormatOrder;
    }

    private void setNumberPickerTextColor(NumberPicker numberPicker, int color)
            throws NoSuchFieldException, IllegalAccessException {
        // The wheel paint draws the neighbouring values and the EditText shows the centre value,
        // so both get the colour before the redraw. A missing field throws, and callers catch it.
        final Field mSelectorWheelPaint = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
        mSelectorWheelPaint.setAccessible(true);
        ((Paint) mSelectorWheelPaint.get(numberPicker)).setColor(color);

        final Field mInputText = numberPicker.getClass().getDeclaredField("mInputText");
        mInputText.setAccessible(true);
        ((EditText) mInputText.get(numberPicker)).setTextColor(color);

        numberPicker.invalidate();
    }

    private void setNumberPickerTextFont(NumberPicker numberPicker, Typeface typeface)
            throws NoSuchFieldException, IllegalAccessException {
        // Without a typeface the spinner keeps its current font.
        if (typeface == null) return;

        final Field mSelectorWheelPaint =
                numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
        mSelectorWheelPaint.setAccessible(true);
        ((Paint) mSelectorWheelPaint.get(numberPicker)).setTypeface(typeface);

        final Field mInputText = numberPicker.getClass().getDeclaredField("mInputText");
        mInputText.setAccessible(true);
        ((EditText) mInputText.get(numberPicker)).setTypeface(typeface);

        numberPicker.invalidate();
    }

    private void setupNumberPicker(final NumberPicker numberPicker) {
        // A click on a spinner clicks the hidden positive button, which confirms the date as that
        // button would.
        numberPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking on NumberPicker fires button click.
                getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            }
        });
        // Swaps colours on focus change so only the focused spinner uses the focused colour.
        numberPicker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focused) {
                try {
                    if (!focused) {
                        setNumberPickerTextColor(numberPicker, mNumberPickerUnFocusedTextColor);
                    } else {
                        setNumberPickerTextColor(numberPicker, mNumberPickerFocusedTextColor);
                    }
                } catch (Exception exception) {
                    UnhandledException.onException("Fail to get mSelectorWheelPaint and/or mInputText from" +
                            "NumberPicker, might caused by fwk code version update.", exception);
                }
            }
        });
    }

    /**
     * Setter for date order. e.g. "yyyyMMMdd"
     * @param pattern The bestDateTimePattern
     */
    public void setDateFormatOrder(String pattern) {
        // Read only during show, and only while mPattern is still null at that point, so it must
        // be set before the first show.
        mPattern = pattern;
    }
}
