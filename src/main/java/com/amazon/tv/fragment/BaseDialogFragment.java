/*
 * Removes the title bar when the dialog is created and sizes the dialog window when the fragment
 * starts, reading the width and height in pixels from the fragment arguments.
 */
package com.amazon.tv.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog fragment without a title bar, sized by its arguments DIALOG_WIDTH and DIALOG_HEIGHT
 * (pixels; wrap content when absent).
 */
public class BaseDialogFragment extends DialogFragment {
    public static final String ARG_DIALOG_WIDTH = "DIALOG_WIDTH";
    public static final String ARG_DIALOG_HEIGHT = "DIALOG_HEIGHT";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is set, which is why this happens right
        // after creation and before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Bundle args = getArguments();
        // Without a dialog, window or arguments the default size stays as it is.
        if (dialog == null || dialog.getWindow() == null || args == null) {
            return;
        }
        // A missing key falls back to WRAP_CONTENT (-2), so either dimension can be given on its
        // own.
        dialog.getWindow().setLayout(args.getInt(ARG_DIALOG_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT),
                args.getInt(ARG_DIALOG_HEIGHT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
