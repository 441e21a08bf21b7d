/*
 * Scans a content query's rows and tells the owning AlexaAnytimeScreen whether any row has both
 * available and enabled equal to "1", then marks the query finished so that the screen's polling
 * in showScreen can move on.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

public final class AlexaAnytimeQueryHandler extends AsyncQueryHandler {
    public final AlexaAnytimeScreen screen;

    public AlexaAnytimeQueryHandler(AlexaAnytimeScreen alexaAnytimeScreen, ContentResolver contentResolver) {
        super(contentResolver);
        this.screen = alexaAnytimeScreen;
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        // A null cursor skips the scan but still marks completion, so mAlexaAnytime keeps its
        // previous value (false at first) and the screen shows its dialog.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if ("1".equals(cursor.getString(cursor.getColumnIndex("available"))) && "1".equals(cursor.getString(cursor.getColumnIndex("enabled")))) {
                    Log.i(this.screen.TAG, "Alexa anytime is enabled; Enable remote finder will not displayed !");
                    this.screen.mAlexaAnytime = true;
                }
            }
            cursor.close();
        }
        this.screen.mIsQueryCompleted = true;
    }
}
