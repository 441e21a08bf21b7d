/*
 * Builds and immediately shows a shortcuts dialog for one game controller type, returning it so
 * the caller can keep a handle to it; every other device gets null.
 */
package com.amazon.tv.settings.v2.tv.devices;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.IDevice;

public final class DeviceInfoDialogFactory {
    public static AlertDialog createDialog(Activity activity, IDevice iDevice) {
        // A null device, or any game controller type other than 1, returns null without creating
        // or showing anything.
        if (iDevice == null || iDevice.getGameControllerType$enumunboxing$() != 1) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.remote_pairing_dialog_title);
        AlertDialog create = builder.create();
        View inflate = activity.getLayoutInflater().inflate(R.layout.nefario_shortcuts_dialog, null);
        create.setView(inflate);
        create.show();
        ImageView imageView = (ImageView) inflate.findViewById(R.id.controller_nefario_shortcuts);
        // Without headphone audio support, the image from the layout is replaced with the key-hint
        // drawable.
        if (!DeviceInfo.getInstance().deviceSupportsHeadphoneAudio()) {
            imageView.setImageDrawable(activity.getDrawable(R.drawable.ic_nefario_bueller_pair_keyhint));
        }
        ((Button) inflate.findViewById(R.id.bt_controller_dismiss)).setOnClickListener(new ShortcutsDialogDismissClickListener(create));
        return create;
    }
}
