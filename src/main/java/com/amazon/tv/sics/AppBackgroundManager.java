/*
 * Applies one process-wide background drawable to each manager's window decor view.
 * registerResourceImages loads the drawable once on a background executor. Managers whose activity
 * starts before the drawable is ready wait in a static list and are updated when the load
 * completes. onActivityStop takes a manager off that list and clears its window background.
 */
package com.amazon.tv.sics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Window;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.concurrent.TaskType;

import java.util.ArrayList;
import java.util.List;

public class AppBackgroundManager {
    static Drawable sAppBackgroundDrawable = null;
    /**
     * Set on the first call so later calls to registerResourceImages start no second load.
     */
    static boolean sEnabled = false;
    private static final List sManagersAwaitingAppBackgroundImageLoad = new ArrayList();
    private Window mWindow;

    protected AppBackgroundManager(Window window) {
        this.mWindow = window;
    }

    public static void registerResourceImages(final Context context) {
        if (!sEnabled) {
            sEnabled = true;
            new AsyncTask() {
                protected final Object doInBackground(Object... objArr) {
                    Resources resources = context.getResources();
                    LauncherLibrarySettings.getInstance();
                    // Stays null until this finishes, and isReady treats null as not loaded.
                    AppBackgroundManager.sAppBackgroundDrawable = resources.getDrawable(LauncherLibrarySettings.getBackgroundResourceId());
                    return null;
                }

                // AsyncTask runs this on the main thread, so each waiting window's background is
                // set from the thread that owns its views.
                protected final void onPostExecute(Object obj) {
                    int size = AppBackgroundManager.sManagersAwaitingAppBackgroundImageLoad.size();
                    for (int i = 0; i < size; i++) {
                        ((AppBackgroundManager) AppBackgroundManager.sManagersAwaitingAppBackgroundImageLoad.get(i)).updateBackground();
                    }
                    // Cleared after the loop so every waiting manager is updated exactly once.
                    AppBackgroundManager.sManagersAwaitingAppBackgroundImageLoad.clear();
                }
            }.executeOnExecutor(AsyncTaskManager.getExecutor(TaskType.SHORT_LIVED), new Void[0]);
        }
    }

    protected void updateBackground() {
        if (isReady()) {
            setBackground(sAppBackgroundDrawable);
        }
    }

    /**
     * If the drawable is still loading, the manager waits in the list until onPostExecute calls
     * updateBackground.
     */
    public void onActivityStart() {
        if (isReady()) {
            updateBackground();
        } else {
            sManagersAwaitingAppBackgroundImageLoad.add(this);
        }
    }

    public void onActivityStop() {
        sManagersAwaitingAppBackgroundImageLoad.remove(this);
        // Removing the manager first stops a load that finishes later from setting a background on
        // a stopped window.
        setBackground(null);
    }

    private static boolean isReady() {
        return sAppBackgroundDrawable != null;
    }

    protected final void setBackground(Drawable drawable) {
        this.mWindow.getDecorView().setBackground(drawable);
    }
}
