/*
 * OK handler for the Dolby confirmation prompt: it runs the stored SetAudioOutputRunnable, then
 * dismisses the dialog.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.DialogInterface;

public final class RunAndDismissOnClickListener implements DialogInterface.OnClickListener {
    public final Runnable runnableSetAudioDevice;

    public RunAndDismissOnClickListener(SetAudioOutputRunnable setAudioOutputRunnable) {
        this.runnableSetAudioDevice = setAudioOutputRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        runnableSetAudioDevice.run();
        // Dismissing after the run means mDialog is cleared only once the change has been applied.
        dialogInterface.dismiss();
    }
}
