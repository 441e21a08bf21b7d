/*
 * Lists keyboard layout kinds, each carrying a fixed string id in mId; some ids differ from the
 * constant name, such as IP using numeric_dot and PIN using numeric_password.
 */
package com.amazon.tv.view.inputmethod;

public enum LayoutType {
    DEFAULT("default"),
    PASSWORD("password"),
    NUMERIC("numeric"),
    IP("numeric_dot"),
    PIN("numeric_password"),
    EMAIL("email"),
    URL("url"),
    DATE_TIME_PICKER("date_time_picker"),
    INFORMATION("information"),
    READ_ONLY("read_only"),
    SEARCH("search"),
    SECRET_NUMBER("secret_number");
    
    public final String mId;

    LayoutType(String id) {
        this.mId = id;
    }
}
