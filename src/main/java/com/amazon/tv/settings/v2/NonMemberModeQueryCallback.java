/*
 * A single-method listener through which a query delivers its non-member-mode result as one
 * boolean.
 */
package com.amazon.tv.settings.v2;

public interface NonMemberModeQueryCallback {

    /**
     * callback method to notify callee if device is in non member mode or not.
     * @param isNonMemberMode true if device is in non member mode, false otherwise
     */
    void onNonMemberStatusAvailable(boolean isNonMemberMode);

}
