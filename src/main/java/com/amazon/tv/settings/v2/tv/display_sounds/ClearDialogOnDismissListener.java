/*
 * Clears DolbyAudioManager.mDialog when the headset warning dialog is dismissed in any way, so the
 * shared field no longer points at a closed dialog.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.DialogInterface;

public final class ClearDialogOnDismissListener implements DialogInterface.OnDismissListener {

    public final DolbyAudioManager dolbyAudioManager;

    public ClearDialogOnDismissListener(DolbyAudioManager dolbyAudioManager) {
        this.dolbyAudioManager = dolbyAudioManager;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dolbyAudioManager.mDialog = null;
    }
}
