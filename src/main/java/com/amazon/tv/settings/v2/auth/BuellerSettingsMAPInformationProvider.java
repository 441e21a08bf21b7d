/*
 * Subclasses MAPInformationProvider without adding or overriding any members.
 */
package com.amazon.tv.settings.v2.auth;

import com.amazon.identity.auth.device.api.MAPInformationProvider;

public class BuellerSettingsMAPInformationProvider extends MAPInformationProvider {
}
