/*
 * Pairs a SettingKey with that setting's value as a string, built through the Lombok builder. A
 * null key is rejected, but a null value is allowed.
 */
package com.amazon.tv.settings.v2.settinghandler.backup;

import com.amazon.tv.settings.v2.settinghandler.SettingKey;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder
@AllArgsConstructor
public final class BackupSettingInfo {

    /** The setting key. **/
    @NonNull
    private final SettingKey settingKey;

    /** The setting value. **/
    public final String settingValue;
}
