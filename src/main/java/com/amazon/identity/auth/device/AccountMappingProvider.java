/*
 * Declares how to look up and change which account names are mapped to which AccountMappingType,
 * including varargs forms that check or remove several mapping types at once, and how to build an
 * Intent for a mapping type.
 */
package com.amazon.identity.auth.device;

import android.content.Intent;

import com.amazon.identity.auth.device.api.MultipleAccountManager;

public interface AccountMappingProvider {

    Intent createMappingIntent(MultipleAccountManager.AccountMappingType mappingType);

    String getAccountName(MultipleAccountManager.AccountMappingType mappingType);

    String getAccountNames(MultipleAccountManager.AccountMappingType... mappingTypes);

    boolean isAccountMapped(String account, MultipleAccountManager.AccountMappingType mappingType);

    boolean isAccountMappedToAny(String account, MultipleAccountManager.AccountMappingType... mappingTypes);

    boolean removeAccountMapping(String account, MultipleAccountManager.AccountMappingType... mappingTypes);
}
