/*
 * Redirects a settings launch to the home screen with navigate_node set to l_settings, then closes
 * itself. When the intent carries FLAG_ACTIVITY_FORWARD_RESULT, onCreate returns early instead.
 * onResume then closes the activity one second later through a main-thread handler, and onDestroy
 * removes that handler's pending callbacks.
 */
package com.amazon.tv.settings.v2.compliance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amazon.tv.settings.v2.util.Utils;

import com.amazon.tv.UnhandledException;

public class CTSDummySettingsHandler extends Activity {

    public static final String TAG = Utils.getSafeTag(CTSDummySettingsHandler.class.getSimpleName());

    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                == Intent.FLAG_ACTIVITY_FORWARD_RESULT) {
            return;
        }

        setTheme(android.R.style.Theme_NoDisplay);

        // Any Throwable from the launch is reported rather than propagated, and finish runs in
        // every case.
        try {
            startActivity(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .putExtra("navigate_node", "l_settings"));
        } catch (Throwable ex) {
            UnhandledException.onException(TAG, ex);
        } finally {
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Reached only on the forward-result path, since the other path calls finish in onCreate;
        // onDestroy clears this 1000 ms callback if the activity is destroyed first.
        handler.postDelayed(this::finish, 1000);
    }
}
