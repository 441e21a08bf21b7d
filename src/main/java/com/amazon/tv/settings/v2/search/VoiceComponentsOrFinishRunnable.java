/*
 * Defers one of two calls on the stored target, picked by classId when it runs.
 */
package com.amazon.tv.settings.v2.search;

import com.amazon.tv.settings.v2.compliance.CTSDummySettingsHandler;

public final class VoiceComponentsOrFinishRunnable implements Runnable {
    public final int classId;
    public final Object target;

    public VoiceComponentsOrFinishRunnable(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.classId) {
            // Id 0 expects the target to be a SettingsSearchActivity; the cast throws
            // ClassCastException otherwise.
            case 0:
                ((SettingsSearchActivity) this.target).updateVoiceComponents();
                return;
            // Any other id finishes the target as a CTSDummySettingsHandler.
            default:
                ((CTSDummySettingsHandler) this.target).finish();
                return;
        }
    }
}
