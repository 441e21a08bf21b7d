package com.amazon.identity.auth.device.api;

import android.content.Context;

import com.amazon.identity.auth.device.storage.LocalDataStorageV3;

/**
 * Finds accounts by their mappings (for example the account that is primary for a profile). A
 * mapping is kept in the account's data in the local store.
 */
public class MultipleAccountManager {
    static final String MAPPING_PREFIX = "mapping.";

    private final Context mContext;

    public MultipleAccountManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The first account that has one of the mappings; null when none has. */
    public String getAccountForMapping(AccountMappingType... mappingTypes) {
        LocalDataStorageV3 store = LocalDataStorageV3.getInstance(mContext);
        for (AccountMappingType mappingType : mappingTypes) {
            for (String account : store.getAllKeys()) {
                if (mappingType.getValue().equals(store.getValue(account, MAPPING_PREFIX + mappingType.getType()))) {
                    return account;
                }
            }
        }
        return null;
    }

    /** A kind of mapping and the value an account mapped this way holds. */
    public static class AccountMappingType {
        private final String mType;
        private final String mValue;

        protected AccountMappingType(String type, String value) {
            mType = type;
            mValue = value;
        }

        public String getType() {
            return mType;
        }

        public String getValue() {
            return mValue;
        }
    }

    /** The account that is primary for a profile (a user of the device). */
    public static final class PrimaryUserMappingType extends AccountMappingType {
        private PrimaryUserMappingType(int profileId) {
            super("primary_user", Integer.toString(profileId));
        }

        public static PrimaryUserMappingType createPrimaryMappingForProfile(int profileId) {
            return new PrimaryUserMappingType(profileId);
        }
    }
}
