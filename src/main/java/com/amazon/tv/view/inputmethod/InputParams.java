/*
 * Defines string constants for keyboard parameter names, label icons and keyboard types; only the
 * values are shown, with no code reading them. Several values repeat across groups: card, email,
 * wifi and wifiLocked each appear both as a label-icon value and as a type value. A string alone
 * therefore cannot tell which of those constants it came from.
 */
package com.amazon.tv.view.inputmethod;

public class InputParams {
    public static final String KEYBOARD_DATE_PATTERN = "datePattern";
    public static final String KEYBOARD_DATE_RANGES = "dateRanges";
    public static final String KEYBOARD_DESCRIPTION = "description";
    public static final String KEYBOARD_ENABLE_PICKERS = "enablePicker";
    public static final String KEYBOARD_ERROR_MSG = "errorMessage";
    public static final String KEYBOARD_FIELD_COUNT = "fieldCount";
    public static final String KEYBOARD_FIELD_NUMBER = "fieldNumber";
    public static final String KEYBOARD_FIELD_OPTIONS = "options";
    public static final String KEYBOARD_HIDE_FIELD_NUMBER = "hideFieldNumber";
    public static final String KEYBOARD_HINT = "hint";
    public static final String KEYBOARD_IMAGE_BYTES = "imageBytes";
    public static final String KEYBOARD_IMAGE_ID = "imageId";
    public static final String KEYBOARD_IMAGE_PACKAGE_NAME = "imagePackageName";
    public static final String KEYBOARD_INITIAL_DATES = "initialDates";
    public static final String KEYBOARD_IS_24HOUR_VIEW = "is24HourView";
    public static final String KEYBOARD_LABEL = "label";
    public static final String KEYBOARD_LABEL_ICON = "labelIcon";
    public static final String KEYBOARD_LABEL_ICON_CREDIT_CARD = "card";
    public static final String KEYBOARD_LABEL_ICON_EMAIL = "email";
    /**
     * Its value, labelIconUri, differs in form from the constant's name, so code matching on the
     * string needs this exact value.
     */
    public static final String KEYBOARD_LABEL_ICON_FILE_PATH = "labelIconUri";
    public static final String KEYBOARD_LABEL_ICON_WIFI = "wifi";
    public static final String KEYBOARD_LABEL_ICON_WIFI_LOCKED = "wifiLocked";
    public static final String KEYBOARD_MAXIMUM_CHAR_COUNT = "maximumCharCount";
    public static final String KEYBOARD_MINIMUM_CHAR_COUNT = "minimumCharCount";
    public static final String KEYBOARD_PICKER_TITLES = "pickerTitle";
    public static final String KEYBOARD_TYPE_CREDIT_CARD = "card";
    public static final String KEYBOARD_TYPE_EMAIL = "email";
    public static final String KEYBOARD_TYPE_WIFI = "wifi";
    public static final String KEYBOARD_TYPE_WIFI_LOCKED = "wifiLocked";
}
