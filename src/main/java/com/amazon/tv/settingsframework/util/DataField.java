/*
 * Pairs a value with its DataType tag; Lombok generates the accessors.
 */
package com.amazon.tv.settingsframework.util;

import com.amazon.tv.settingsframework.enums.DataType;

import lombok.Data;

@Data
public final class DataField<T> {
    public final DataType mDataType;
    public final T mValue;
}
