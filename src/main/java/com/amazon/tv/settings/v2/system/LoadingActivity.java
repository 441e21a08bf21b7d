/*
 * Base screen for activities that wait behind a loading message: onCreate inflates the loading
 * layout, blackens the content view on API 34 and later, and leaves the shimmer text hidden so a
 * subclass decides when to show it. The shared constants give subclasses their handler message
 * codes, the boot animation property with its two states, and the fade-in time.
 */
package com.amazon.tv.settings.v2.system;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.view.ShimmerTextView;

public abstract class LoadingActivity extends Activity {

    static final int ANIMATION_DURATION = 500;

    /**
     * Must differ from MSG_ENFORCE_BOOT_ANIM_FIRST, since a single handler tells the two apart by
     * what.
     */
    static final int MSG_FINISH_ON_UNLOCK_STATUS_CHANGE = 0;

    static final int MSG_ENFORCE_BOOT_ANIM_FIRST = 1;

    static final String PROPERTY_BOOT_ANIMATION_STATE = "service.bootanim.exit";

    static final int BOOT_ANIMATION_STATE_ON = 0;

    static final int BOOT_ANIMATION_STATE_OFF = 1;

    public ShimmerTextView mLoadingText;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_screen);

        // set a black background on API level 34 and later
        if (Utils.isBuildVersion34orLater()) {
            findViewById(android.R.id.content).
                    setBackgroundColor(getResources().getColor(android.R.color.black));
        }

        mLoadingText = (ShimmerTextView) findViewById(R.id.loading_text);


        SpannableString spannableString = new SpannableString(getResources().getString(
                R.string.loading_without_title));
        mLoadingText.setText(spannableString, TextView.BufferType.SPANNABLE);

        mLoadingText.setVisibility(View.GONE);
    }

}
