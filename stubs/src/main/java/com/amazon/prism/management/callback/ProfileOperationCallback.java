/*
 * Stand-in for the profile service client (com.amazon.prism.management.callback): the answer to an
 * asynchronous profile request.
 */
package com.amazon.prism.management.callback;

import com.amazon.prism.management.exceptions.ProfileOperationException;

public interface ProfileOperationCallback<T> {
    void onSuccess(T response);

    void onFailure(ProfileOperationException exception);
}
