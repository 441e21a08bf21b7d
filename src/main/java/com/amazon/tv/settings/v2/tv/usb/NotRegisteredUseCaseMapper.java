/*
 * Answers true exactly when the given use case status reports that it is not registered.
 */
package com.amazon.tv.settings.v2.tv.usb;

import com.amazon.sdk.settings.usb.UseCaseStatusDetails;

import java.util.function.Function;

public final class NotRegisteredUseCaseMapper implements Function<UseCaseStatusDetails,Boolean> {

    @Override
    public final Boolean apply(UseCaseStatusDetails details) {
        boolean notRegistered;
        // Reads the isRegistered field directly, so a null details argument throws
        // NullPointerException.
        if(!details.isRegistered){
            notRegistered=true;
        }else{
            notRegistered=false;
        }

        return notRegistered;
    }
}
