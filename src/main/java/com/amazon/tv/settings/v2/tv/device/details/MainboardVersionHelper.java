/*
 * Handles the result of an asynchronous content query for the mainboard version. When a non-null
 * version comes back, it writes it into the mainboard version key/value row of the system details
 * view and makes that row's spacer visible. The callback is cast to SystemDetailsFragment, so only
 * that type works. A null callback or a detached fragment skips the update, but the cursor is
 * closed in every case.
 */
package com.amazon.tv.settings.v2.tv.device.details;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

import lombok.NonNull;

public final class MainboardVersionHelper extends AsyncQueryHandler {
    public MainboardVersionHelperCallback callback;

    public interface MainboardVersionHelperCallback {
    }

    public MainboardVersionHelper(@NonNull ContentResolver contentResolver, MainboardVersionHelperCallback callback) {
        super(contentResolver);
        this.callback = callback;
    }

    @Override
    public void onQueryComplete(@NonNull int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        if (this.callback != null) {
            // Any other MainboardVersionHelperCallback implementation makes this cast throw
            // ClassCastException.
            SystemDetailsFragment fragment = (SystemDetailsFragment) this.callback;
            if (fragment.getActivity() != null) {
                // Only the first row is read. A null or empty cursor logs a warning and leaves the
                // row as it was, and a null version value is ignored silently.
                if (cursor != null && cursor.moveToFirst()) {
                    String mainboardVersion = cursor.getString(cursor.getColumnIndex("version"));
                    if (mainboardVersion != null) {
                        SystemDetailsFragment.updateSystemDetail(fragment.mLabelMainboardVersion, mainboardVersion, (TextView) fragment.mView.findViewById(R.id.about_mainboard_version_key), (TextView) fragment.mView.findViewById(R.id.about_mainboard_version_value));
                        Space mainboardVersionSpace = (Space) fragment.mView.findViewById(R.id.about_mainboard_version_space);
                        if (mainboardVersionSpace != null) {
                            mainboardVersionSpace.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    Log.w("SystemDetailsFragment", "Not able to get mainboard version");
                }
            }
        }
        // Nothing else on this path closes the cursor. The isClosed check avoids closing it a
        // second time.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
