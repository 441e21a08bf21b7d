/*
 * Holds one setting's id, title, description, value as text, kind and option strings; Lombok
 * generates accessors, equality, a builder and an all-fields constructor.
 */
package com.amazon.tv.settings.v2.settingsprovider;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * Pojo for SettingData
 */
@Data
@Builder
@AllArgsConstructor
public final class SettingData {

    public String settingId;
    public String title;
    public String description;
    public String value;
    public Type type;
    public String[] options;

    public enum Type {
        NUMBER,
        BOOLEAN,
        ENUM,
        ENUM_OPTION,
        BUTTON;
    }
}
