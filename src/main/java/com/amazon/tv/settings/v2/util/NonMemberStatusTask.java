/*
 * Checks NonMember mode off the main thread and passes the result to the callback in
 * onPostExecute. If the check throws, the callback is never invoked.
 */
package com.amazon.tv.settings.v2.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.tv.nonmember.NonMemberMode;
import com.amazon.tv.settings.v2.NonMemberModeQueryCallback;

/**
 * Asynchronous task to query whether the device is in NonMember mode and then push that to a callback
 */
public final class NonMemberStatusTask extends AsyncTask<Void, Void, Boolean> {
    public final Context context;
    public final NonMemberModeQueryCallback callback;

    public NonMemberStatusTask(final Context context, final NonMemberModeQueryCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final Boolean doInBackground(Void... voids) {
        // This stays null if the query throws, and that null marks a failed check.
        Boolean isNonMemberMode = null;

        try {
            isNonMemberMode = new NonMemberMode(this.context).isNonMemberMode();
        } catch (final Exception ex) {
            Log.e(Utils.TAG, "Unable to check NonMember mode", ex);
        }

        return isNonMemberMode;
    }

    @Override
    public final void onPostExecute(Boolean isNonMemberMode) {
        // A failed check is dropped rather than reported as false, so the callback only ever sees
        // a real answer.
        if (isNonMemberMode != null) {
            callback.onNonMemberStatusAvailable(isNonMemberMode);
        }
    }
}
