// Stand-in for com.amazon.naatyam.PartnerManagementPolicyException (the partner management policy SDK, absent
// here): the policy could not be read.
package com.amazon.naatyam;

public class PartnerManagementPolicyException extends Exception {
    public PartnerManagementPolicyException(String message, Throwable cause) {
        super(message, cause);
    }
}
