package com.amazon.identity.auth.device.api;

import android.os.Bundle;

/**
 * Receives the result of an account, token or attribute request: exactly one of the two methods is
 * called, with the result bundle or with an error bundle (see MAPError).
 */
public interface Callback {
    void onSuccess(Bundle result);

    void onError(Bundle errorBundle);
}
