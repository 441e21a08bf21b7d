/*
 * Test-support activity that reports RESULT_CANCELED to its caller on every path, and finish is
 * overridden to set it again. onCreate finishes at once when launched with FLAG_ACTIVITY_NEW_TASK,
 * or when the device-admin extra names a class containing CtsDeviceAdminBrokenReceiver. Otherwise
 * it shows an empty view. When that class name contains CtsDeviceAdminDeactivatedReceiver,
 * mIsGoodReceiver keeps key releases from closing the activity.
 */
package com.amazon.tv.settings.v2.compliance;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class CTSDummyDeviceAdminActivity extends Activity {

    public boolean mIsGoodReceiver = false;

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        // Every key release is consumed, and presses pass through to the default handling. A
        // release closes the activity only when mIsGoodReceiver is false.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            setResult(RESULT_CANCELED);
            if (!mIsGoodReceiver) {
                finish();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);

        }
    }

    @Override
    public final void finish() {
        setResult(RESULT_CANCELED);
        super.finish();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK)
                == Intent.FLAG_ACTIVITY_NEW_TASK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        final View contentView = new View(this);
        setContentView(contentView);

        ComponentName componentName =
                getIntent().getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);

        // With no admin component in the extra, mIsGoodReceiver stays false and the activity waits
        // for a key release.
        if (componentName != null) {
            String cn = componentName.getClassName();
            mIsGoodReceiver = cn
                    .contains("CtsDeviceAdminDeactivatedReceiver");
            if (cn.contains("CtsDeviceAdminBrokenReceiver")) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }

        setResult(RESULT_CANCELED);
    }
}
