/*
 * Shows a non-cancelable acknowledgement dialog as soon as the activity is created; pressing its
 * single button records a counter metric, dismisses the dialog and finishes the activity.
 */
package com.amazon.tv.settings.v2.tv.usb.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;
import java.util.List;

public class CameraAcknowledgeActivity extends Activity {
    public static final String TAG = Utils.getSafeTag("CameraAcknowledgeActivity");

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "show acknowledgement dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.camera_ack_dialog_title);
        builder.setMessage(R.string.camera_ack_dialog_description);
        // With cancel disabled, Back and outside touches do not dismiss the dialog, so it closes
        // only through its button.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.camera_ack_dialog_button_text, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                final String CAMERA_INSERT_ACKED = "camera_insert_acknowledged";
                final Pair<String, String> typeOfKey = Pair.create("cameraAckKey", CAMERA_INSERT_ACKED);
                // The counter carries a single dimension that pairs cameraAckKey with
                // camera_insert_acknowledged.
                final List<Pair<String, String>> dimensions = Collections.singletonList(typeOfKey);
                final String CAMERA_ACKNOWLEDGMENT = "cameraAckCounter";
                final String CAMERA_ALARC_ID = "yvrymjv6";
                final String CAMERA_POC_ID = "7yex/2/02330400";
                final Context context = getApplicationContext();
                // The metric is recorded before dismissal and finish, so each button press counts
                // once.
                MinervaMetricHelper.recordCounterMetrics(context, CAMERA_ALARC_ID , CAMERA_POC_ID , CAMERA_ACKNOWLEDGMENT, dimensions);

                dialog.dismiss();
                // Without finish the activity would stay open, empty, after the dialog closed.
                finish();
            }
        });
        AlertDialog cameraAcknowledgeDialog = builder.create();
        cameraAcknowledgeDialog.show();
    }
}
