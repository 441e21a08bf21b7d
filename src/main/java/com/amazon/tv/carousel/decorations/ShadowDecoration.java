/*
 * Draws a drop shadow for an item by stretching nine-patch bitmaps, and cross-fades between a
 * selected and an unselected shadow as the select amount changes. The first construction, on the
 * main thread, submits three background decodes whose futures are shared by every instance, and
 * draw() gets the drawables from them through Utils.getFromFuture. Each construction also reloads
 * the shadow dimensions into static fields. setSelectAmount stores the fraction that draw() turns
 * into a 0-255 border alpha, and mAlpha scales both shadows.
 */
package com.amazon.tv.carousel.decorations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;

import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.util.Utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * ShadowDecoration is a ViewDecoration which draws a configurable drop shadow
 * on the Canvas passed to {@link #draw(Canvas, Rect)}.
 */
public final class ShadowDecoration extends ViewDecoration {

    /**
     * Always true, so the focused shadow is drawn in the one dimensional mode whenever the border
     * alpha is at least 1.
     */
    public static final boolean sDraw1DSelected = true;

    /**
     * If the selection mode is one dimensional list then we are
     * going to get into situations where there is a lot of visual
     * noise and a lot of rendering required, so on low performance
     * devices we don't show the unselected shadows.
     */
    public static final boolean sDraw1DUnselected =
            !DeviceInfo.getInstance().isLowPerformance();

    /*
     * If we aren't in a one dimensional list (like the recents list) we are
     * drawing a 2d layer of shadows. These are skipped on low performance devices.
     */
    public static final boolean sDraw2D =
            !DeviceInfo.getInstance().isLowPerformance();

    /**
     * Pixel sizes added to the item's right and bottom edges so the shadow extends past it. They
     * are static, so each new instance overwrites the values every instance uses.
     */
    public static float sFocusedShadowWidth;
    public static float sDefaultShadowWidth;
    public static float sDefaultShadowHeight;
    public static float sDefaultHomeShadowWidth;
    public static float sDefaultHomeShadowHeight;

    /**
     * Assigned together on first construction; only sFocusedShadowFuture is tested to tell whether
     * loading has started.
     */
    public static Future<NinePatchDrawable> sFocusedShadowFuture;
    public static Future<NinePatchDrawable> sDefaultShadowFuture;
    public static Future<NinePatchDrawable> sDefaultHomeShadowFuture;

    /**
     * Chooses the branch in draw(): the default and home shadows when true, the focused and
     * default shadows when false.
     */
    public boolean mUse2dListShadows = false;
    /**
     * Selection fraction, normally 0 to 1, which draw() scales to a 0-255 border alpha.
     */
    public float mSelectedAmount = 0.0f;
    /**
     * Overall opacity from 0 to 255 that multiplies both shadow alphas.
     */
    public int mAlpha = 255;
    /**
     * Scratch rectangle reused by each draw() call so drawing allocates no Rect.
     */
    public final Rect mBounds = new Rect();

    /**
     * Constructor.
     *
     * @param context The current Context. Should be the Activity.
     */
    public ShadowDecoration(final Context context) {

        if (sFocusedShadowFuture == null) {
            // Only load these images once since they are static
            if (Looper.getMainLooper() != Looper.myLooper()) {
                // The null check and the static assignments are not synchronized, so holding them
                // to the main thread keeps two threads from both starting loads.
                throw new RuntimeException("Preloading must be triggered from the main " +
                        "thread to prevent race conditions.");
            }

            final Resources resources = context.getResources();
            final ExecutorService executor =
                    AsyncTaskManager.getExecutor(1, false);

            sFocusedShadowFuture = executor.submit(new Callable<NinePatchDrawable>() {
                public NinePatchDrawable call() throws Exception {
                    final Bitmap focusedShadowBm =
                            BitmapFactory.decodeResource(resources,
                                    R.drawable.box_art_shadow_browse_focused);
                    // The bitmap's nine-patch chunk supplies the stretch regions, and the empty
                    // Rect gives the drawable zero padding.
                    return new NinePatchDrawable(resources, focusedShadowBm,
                            focusedShadowBm.getNinePatchChunk(), new Rect(), null);
                }
            });

            sDefaultShadowFuture = executor.submit(new Callable<NinePatchDrawable>() {
                public NinePatchDrawable call() throws Exception {
                    final Bitmap defaultShadowBm =
                            BitmapFactory.decodeResource(resources,
                                    R.drawable.box_art_shadow_browse);
                    return new NinePatchDrawable(resources, defaultShadowBm,
                            defaultShadowBm.getNinePatchChunk(), new Rect(), null);
                }
            });

            sDefaultHomeShadowFuture = executor.submit(new Callable<NinePatchDrawable>() {
                public NinePatchDrawable call() throws Exception {
                    final Bitmap defaultHomeShadowBm =
                            BitmapFactory.decodeResource(resources,
                                    R.drawable.box_art_shadow_home);
                    return new NinePatchDrawable(resources, defaultHomeShadowBm,
                            defaultHomeShadowBm.getNinePatchChunk(), new Rect(), null);
                }
            });
        }

        // These dimensions are constants and independent of other aspects of the screen
        // Allow for different layouts on different devices by retrieving them on each
        // ShadowDecoration shadow load
        final Resources resources = context.getResources();
        // getDimension returns the resource value converted to pixels for the current display.
        sFocusedShadowWidth = resources.getDimension(R.dimen.cover_focused_drop_shadow_width);
        sDefaultShadowWidth = resources.getDimension(R.dimen.cover_default_drop_shadow_width);
        sDefaultShadowHeight = resources.getDimension(R.dimen.cover_default_drop_shadow_height);
        sDefaultHomeShadowWidth =
                resources.getDimension(R.dimen.cover_default_home_drop_shadow_width);
        sDefaultHomeShadowHeight =
                resources.getDimension(R.dimen.cover_default_home_drop_shadow_height);

    }

    public void draw(final Canvas c, final Rect bounds) {

        if (bounds == null) {
            return;
        }

        final Rect shadowBounds = mBounds;

        shadowBounds.set(bounds);

        // An mAlpha of 0 or less draws nothing, although mBounds has already been updated to the
        // item bounds.
        if (mAlpha < 1.0f) {
            return;
        }

        // For example, mAlpha 128 gives 0.502.
        final float alpha = mAlpha / 255f;

        // Truncates, so mSelectedAmount 0.5 gives 127. The selected shadow then gets 127 * alpha
        // and the unselected one gets (255 - 127) * alpha, which cross-fades the two.
        final int borderAlpha = (int) (mSelectedAmount * 255);

        final NinePatchDrawable defaultShadow =
                (NinePatchDrawable) Utils.getFromFuture(sDefaultShadowFuture);

        if (mUse2dListShadows) {

            if (sDraw2D && borderAlpha >= 1) {
                shadowBounds.right += sDefaultShadowWidth;
                shadowBounds.bottom += sDefaultShadowHeight;
                defaultShadow.setBounds(shadowBounds);
                defaultShadow.setAlpha((int) (borderAlpha * alpha));
                defaultShadow.draw(c);
                // Restores the item bounds so that the home shadow's offsets are added to the
                // original rectangle rather than to the already enlarged one.
                shadowBounds.right -= sDefaultShadowWidth;
                shadowBounds.bottom -= sDefaultShadowHeight;
            }

            // At a border alpha of 0 only this shadow is drawn, at 255 only the default one, and
            // in between both are drawn.
            if (sDraw2D && borderAlpha <= 254) {
                shadowBounds.right += sDefaultHomeShadowWidth;
                shadowBounds.bottom += sDefaultHomeShadowHeight;
                final NinePatchDrawable defaultHomeShadow =
                        (NinePatchDrawable) Utils.getFromFuture(sDefaultHomeShadowFuture);
                defaultHomeShadow.setBounds(shadowBounds);
                defaultHomeShadow.setAlpha((int) ((255 - borderAlpha) * alpha));
                defaultHomeShadow.draw(c);
            }

        } else {
            if (sDraw1DSelected && borderAlpha >= 1) {
                final NinePatchDrawable shadow =
                        (NinePatchDrawable) Utils.getFromFuture(sFocusedShadowFuture);
                // Writes the canvas clip rectangle into the rectangle returned by getBounds(), so
                // this shadow covers the clip area rather than the item bounds.
                c.getClipBounds(shadow.getBounds());
                shadow.setAlpha((int) (borderAlpha * alpha));
                shadow.draw(c);
            }

            if (sDraw1DUnselected && borderAlpha <= 254) {
                shadowBounds.right += sDefaultShadowWidth;
                shadowBounds.bottom += sDefaultShadowHeight;
                defaultShadow.setBounds(shadowBounds);
                defaultShadow.setAlpha((int) ((255 - borderAlpha) * alpha));
                defaultShadow.draw(c);
            }
        }
    }


    @Override
    public boolean setSelectAmount(final float amount) {
        // Compares truncated 0-255 values, so changes smaller than one step report no change. For
        // example, 0.500 to 0.501 both give 127 and return false.
        final int oldBorderAlpha = (int) (mSelectedAmount * 255);
        mSelectedAmount = amount;
        final int borderAlpha = (int) (amount * 255);
        return (borderAlpha != oldBorderAlpha);
    }
}
