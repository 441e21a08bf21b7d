/*
 * Supplies a nanosecond timestamp: the Choreographer's last frame time read by reflection when it
 * is recent, otherwise System.nanoTime(). It also reads the card id and instance id from
 * ContentValues, acts as a Glide Lifecycle that starts each listener at once, and builds empty
 * LinkedHashSets for Gson. The reflection fields are static and are looked up only on the first
 * getNanos call.
 */
package com.amazon.tv.util;

import android.content.ContentValues;
import android.view.Choreographer;

import com.amazon.firecard.cda.contract.CardContentValueUtils;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Field;
import java.text.Collator;
import java.util.LinkedHashSet;
import java.util.Locale;

public final class FrameTime implements Lifecycle, ObjectConstructor {

    public static Locale sRefLocale;
    public static Collator sCollator;

    public static Choreographer mChoreographer;
    public static Field mFrameTime;

    public static long getNanos() {
        final long current = System.nanoTime();
        // The lookup runs once, because mChoreographer is set first. mFrameTime stays null if
        // USE_FRAME_TIME is false or a field lookup fails, and every later call then returns
        // nanoTime.
        if (null == mChoreographer) {
            mChoreographer = Choreographer.getInstance();
            try {
                final Field usFT = mChoreographer.getClass()
                                                 .getDeclaredField("USE_FRAME_TIME");
                usFT.setAccessible(true);
                if (usFT.getBoolean(mChoreographer)) {
                    mFrameTime = mChoreographer.getClass()
                                               .getDeclaredField("mLastFrameTimeNanos");
                    mFrameTime.setAccessible(true);
                }
            } catch (final NoSuchFieldException e) {
                e.printStackTrace();
            } catch (final IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (null != mFrameTime) {
            try {
                final long last = mFrameTime.getLong(mChoreographer);
                // The limit is 1_000_000_000 / 30 = 33,333,333 ns, about one frame at 30 fps. With
                // a last frame 10 ms old the frame time is returned; at 50 ms old, current is
                // returned; a zero frame time also falls through to current.
                if (last > 0 && current - last <= 1_000_000_000 / 30) {
                    // if the last frame time is recent enough, use it
                    return last;
                }
            } catch (final IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // otherwise fall back to the current time
        return current;
    }

    public String getCardId(final Object cv) {
        final ContentValues cvv = (ContentValues) cv;
        final ObjectWriter writer = CardContentValueUtils.EXTRAS_WRITER;
        // getAsString returns null for a missing key and the string form of any other stored type.
        return cvv.getAsString("card_id");
    }

    public Long getInstanceId(final Object cv) {
        final ContentValues cvv = (ContentValues) cv;
        final ObjectWriter writer = CardContentValueUtils.EXTRAS_WRITER;
        // Returns null when "instance_id" is missing or not convertible to
        // a long.
        return cvv.getAsLong("instance_id");
    }

    @Override
    public void addListener(final LifecycleListener listener) {
        // onStart is called at once and no reference is kept, so the listener gets no later
        // callbacks from this object.
        listener.onStart();
    }

    @Override
    public Object construct() {
        // Each call returns a new, empty insertion-ordered set.
        return new LinkedHashSet();
    }
}
