/*
 * Runs on the main thread, posted by HudProfileAvatarCallback with a non-null avatar URL, and
 * loads that URL into the profiles tile's avatar image with Glide.
 */
package com.amazon.tv.settings.v2.hud;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.amazon.tv.settings.v2.R;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class HudProfileAvatarLoad implements Runnable {
    public final HudProfileAvatarCallback avatarCallback;
    public final String avatarUrl;

    public HudProfileAvatarLoad(HudProfileAvatarCallback hudProfileAvatarCallback, String avatarUrl) {
        this.avatarCallback = hudProfileAvatarCallback;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public final void run() {
        // The HUD finishes on pause, so a result that arrives late is dropped.
        if (this.avatarCallback.task.activity.isFinishing()) {
            Log.i(HudActivity.TAG, "Activity is finishing; aborting");
            return;
        }
        Log.i(HudActivity.TAG, "Showing profiles avatar");
        HudActivity activity = this.avatarCallback.task.activity;
        ImageView imageView = (ImageView) activity.findViewById(R.id.hud_profiles_button_avatar);
        // Glide is given the application context, so the request is tied to the application rather
        // than to this activity.
        Context applicationContext = activity.getApplicationContext();
        DrawableRequestBuilder<String> request = Glide.with(applicationContext).load(this.avatarUrl);
        // The default avatar shows until the download ends; the source image is cached on disk and
        // no fade is played.
        request.placeholder(R.drawable.profile_avatar_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .into(imageView);
    }
}
