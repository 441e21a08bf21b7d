/*
 * Gives an intent somewhere to resolve without showing anything: the activity adds nothing to
 * creation and calls finish as soon as onStart runs.
 */
package com.amazon.tv.settings.v2.compliance;

import android.app.Activity;
import android.os.Bundle;

/**
 * Empty activity that only exists to handle an intent and closes itself as soon as it starts.
 */
public class CTSDummyIntentHandler extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        finish();
    }
}
