/*
 * Play services task failure listener that discards any exception passed to it.
 */
package com.amazon.identity.auth.device;

import com.google.android.gms.tasks.OnFailureListener;

public final class TaskFailureListener implements OnFailureListener {
    @Override
    public void onFailure(final Exception e) {
    }
}
