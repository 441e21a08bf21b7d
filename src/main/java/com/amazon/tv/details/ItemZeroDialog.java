/*
 * Frame layout that fades in its background dimmer once inflated and gives access to its content
 * container and box-art image.
 */
package com.amazon.tv.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.tv.settings.v2.R;

public class ItemZeroDialog extends FrameLayout {
    public ItemZeroDialog(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override // android.view.View
    public final void onFinishInflate() {
        super.onFinishInflate();
        // The animation is attached when inflation finishes, so the dimmer fades in as the dialog
        // first appears.
        Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.settings_bg_fade_in);
        findViewById(R.id.background_dimmer).setAnimation(loadAnimation);
    }

    /**
     * Looks up the view on each call; returns null if the layout has no view with this id.
     */
    public ViewGroup getContainer() {
        return (ViewGroup) findViewById(R.id.mainContent);
    }

    public ImageView getBoxArt() {
        return (ImageView) findViewById(R.id.image);
    }
}
