package com.amazon.tv.settingsframework.enums;

import lombok.Getter;

@Getter
public enum DataType {

    /**
     * Each constant carries an explicit int code that fromValue maps back; codes, not ordinals,
     * are what matter, so new constants need a fresh unused code.
     */
    STRING(0),
    INTEGER(1),
    BOOLEAN(2),
    DOUBLE(3),
    LONG(4),
    FLOAT(5),
    BYTE(6),
    REMOTE_VIEWS(7),
    LIST(8),
    LOCAL_TIME(9),
    PARCELABLE(10),
    ENUM(11),
    TYPED_LIST(12),
    BITMAP(13);

    public final int value;

    DataType(int value) {
        this.value = value;
    }

    /**
     * Get the enum associated with a value
     * @param value The int value associated with the enum
     * @return The enum associated with the value.
     * @throws IllegalArgumentException if no enum has the given value
     */
    public static DataType fromValue(int value) throws IllegalArgumentException {
        // Linear scan over all constants; an unknown code, such as one from a newer writer, throws
        // rather than returning null.
        for ( DataType d : DataType.values() ) {
            if ( d.getValue() == value ) {
                return d;
            }
        }
        throw new IllegalArgumentException("Unknown data type value: " + value);
    }
}
