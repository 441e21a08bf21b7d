/*
 * Clears DolbyAudioManager.mDialog when the Dolby confirmation prompt closes; onDolbyAudioClicked
 * builds a new prompt only while that field is null.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.DialogInterface;

public final class ClearDialogOnDismissListenerAlt implements DialogInterface.OnDismissListener {
    public final DolbyAudioManager dolbyAudioManager;

    public ClearDialogOnDismissListenerAlt(DolbyAudioManager dolbyAudioManager) {
        this.dolbyAudioManager = dolbyAudioManager;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dolbyAudioManager.mDialog = null;
    }
}
