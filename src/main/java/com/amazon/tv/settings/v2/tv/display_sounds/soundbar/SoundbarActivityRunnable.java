/*
 * Runnable that picks its work from classId. Id 0 stores the fetched map in a SoundbarActivity and
 * rebuilds its setting rows. Any other id treats the target as a photos setting layout and the
 * data as an enablement, marks the layout as connecting and submits a call task with success and
 * failure callbacks to that layout's executor. Target and data are plain Objects, so the id must
 * match their real types or the casts throw.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.soundbar;

import android.util.Log;

import com.amazon.fossettingsphotosaccessor.PhotosEnablement;
import com.amazon.tv.settings.v2.settingsprovider.SettingData;
import com.amazon.tv.settings.v2.tv.preferences.privacy.AmazonPhotosSettingLayout;
import com.amazon.tv.settings.v2.tv.preferences.privacy.PhotosEnablementSetter;
import com.amazon.tv.settings.v2.tv.preferences.privacy.ConnectionErrorNotifier;
import com.amazon.tv.settings.v2.tv.preferences.privacy.AmazonPhotosCallTask;

import java.io.Serializable;
import java.util.Map;

// runnable shared by the soundbar layout refresh (id 0) and the Amazon Photos connection flow
public final class SoundbarActivityRunnable implements Runnable {
    public final int classId;
    public final Object target;
    public final Object data;

    public SoundbarActivityRunnable(Object target, int classId, Serializable data) {
        this.classId = classId;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (classId) {
            case 0:
                final SoundbarActivity activity = (SoundbarActivity) target;
                // Unchecked cast; the data must map setting ids to SettingData.
                activity.mSettingDataMap = (Map<String, SettingData>) this.data;
                Log.i(SoundbarActivity.TAG, "refreshing layout");
                // Reached through runOnUiThread in onSettingsDataFetched, so the view refresh
                // happens on the UI thread.
                activity.mLayoutGetter.refreshView();
                break;
            default:
                final AmazonPhotosSettingLayout photosLayout = (AmazonPhotosSettingLayout) target;
                final PhotosEnablement enablement = (PhotosEnablement) this.data;
                final PhotosEnablementSetter onSuccess =
                    new PhotosEnablementSetter(photosLayout, enablement);
                final ConnectionErrorNotifier onFailure =
                    new ConnectionErrorNotifier(photosLayout);
                // The view is refreshed only when the connecting flag first turns on, so a
                // repeated run does not redraw again.
                if (!photosLayout.mIsConnecting) {
                    photosLayout.mIsConnecting = true;
                    photosLayout.mLayoutGetter.refreshView();
                }
                final AmazonPhotosCallTask task =
                    new AmazonPhotosCallTask(photosLayout, onSuccess, onFailure);
                photosLayout.mExecutor.execute(task);
                break;
        }
    }
}
