package com.amazon.tv.carousel.minidetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.view.FrameLayoutLTR;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Container accepts and holds onto scrollable views for use by MiniDetailsManager.
 */
public class MiniDetailsContainer extends FrameLayoutLTR {

    /**
     * Callback for when the container can have children attached.
     */
    public interface CanAttachChildrenCallback {


    }

    /**
     * Indicates if the children have been added to this container.
     */
    public boolean mChildrenAttached = false;

    /**
     * The view count. On low perf this is one. Everywhere else this is 2.
     */
    public final int mViewCount;

    /**
     * The array of all child mini details views.
     */
    public final View[] mViews;

    /**
     * The alpha storage.
     */
    public final float[] mViewAlpha;

    /**
     * The hardware layer type storage.
     */
    public final int[] mViewLayerType;

    /**
     * The set of child visibilities.
     */
    public final int[] mViewVisibility;

    /**
     * Weak reference to the initial listener.
     */
    public WeakReference<IMiniDetailsListener> mInitialListener;

    /**
     * Constructor.
     * @param context The host context.
     * @param attrs Inflater attrs.
     */
    public MiniDetailsContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        // One view on low performance devices, otherwise two; every per-view array below has this
        // length.
        mViewCount = DeviceInfo.getInstance().isLowPerformance() ? 1 : 2;
        mViews = new View[mViewCount];

        mViewAlpha = new float[mViewCount];

        mViewLayerType = new int[mViewCount];
        // Stored state defaults to no layer and hidden, matching what is applied to children when
        // they are first attached.
        Arrays.fill(mViewLayerType, View.LAYER_TYPE_NONE);

        mViewVisibility = new int[mViewCount];
        Arrays.fill(mViewVisibility, View.INVISIBLE);
    }

    /**
     * Callback when the view has been attached to the window.
     * <p>
     * see {@link android.view.View#onAttachedToWindow()}
     */
    @Override
    public final void onAttachedToWindow() {
        // Child index is used directly as the index into mViewLayerType, which holds because
        // children are only added from mViews in order.
        super.onAttachedToWindow();
        // after reattach, the layer type is reset to defaults
        // so lets set it back to what it should be.
        for (int index = 0; index < this.getChildCount(); index++) {
            final View view = this.getChildAt(index);
            final int backgroundType = mViewLayerType[index];
            if (view.getLayerType() != backgroundType) {
                view.setLayerType(backgroundType, null);
            }
        }
    }

    /**
     * Callback when the view is detached from the window.
     * <p>
     * see {@link android.view.View#onDetachedFromWindow()}
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Inflates the given layout for all mini details views.
     * <p>
     * This is safe to call multiple times.
     * @param layout The layout id.
     */
    public void setLayoutId(final int layout) {
        // Create a new layout set and set on the views.
        final View[] views = new View[mViewCount];
        // Views are inflated without attaching; setViews decides whether they become children.
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int idx = 0; idx < mViewCount; ++idx) {
            views[idx] = inflater.inflate(layout, this, false);
        }
        setViews(views);
    }

    /**
     * Sets a set of mini-details views. Each view must implement
     * IMiniDetailsView, otherwise an IllegalArgumentException is thrown.
     * @param views The views.
     */
    public void setViews(final View[] views) {
        // The array must match mViewCount exactly; a wrong length throws before any state changes.
        if (views.length != mViewCount) {
            throw new IllegalArgumentException("Incorrect number of mini details views");
        }

        // Set the inflated views.
        for (int i = 0; i < mViewCount; i++) {
            // A wrong type throws partway through, leaving earlier slots already replaced.
            if (views[i] instanceof IMiniDetailsView) {
                mViews[i] = views[i];
            } else {
                throw new IllegalArgumentException("Incorrect mini details view type");
            }

            final IMiniDetailsView view = (IMiniDetailsView) mViews[i];
            // setInitialListener must be called first; mInitialListener is otherwise null here. If
            // the listener was collected, the views receive null.
            view.setListener(mInitialListener.get());
            if (!DeviceInfo.getInstance().isLowPerformance()) {
                // New views start hidden: fully transparent on normal devices, INVISIBLE on low
                // performance ones.
                mViews[i].setAlpha(0.0f);
            } else {
                mViews[i].setVisibility(View.INVISIBLE);
            }
        }

        // Only add them as children for persist across reattach
        boolean viewsReplaced = false;
        for (final View view : mViews) {
            if (view != null && view.getParent() != this) {
                viewsReplaced = true;
            }
        }
        if (!mChildrenAttached || viewsReplaced) {
            boolean viewsExist = true;
            for (final View view : mViews) {
                if (view == null) {
                    viewsExist = false;
                    break;
                }
            }
            if (viewsExist) {
                mChildrenAttached = true;

                removeAllViews();
                for (int idx = 0; idx < mViews.length; ++idx) {
                    final View view = mViews[idx];

                    // Attach the new view.
                    addView(view);

                    // Stored state.
                    if (!DeviceInfo.getInstance().isLowPerformance()) {
                        final float alpha = mViewAlpha[idx];
                        view.setAlpha(alpha);
                        // An alpha below one 8-bit step cannot show, so the view is made INVISIBLE
                        // to skip drawing it.
                        view.setVisibility(alpha < 1f / 255f
                                ? View.INVISIBLE : View.VISIBLE);

                        final int backgroundType = mViewLayerType[idx];
                        if (view.getLayerType() != backgroundType) {
                            view.setLayerType(backgroundType, null);
                        }
                    } else {
                        // Low performance devices track only visibility, not alpha or layer type.
                        view.setVisibility(mViewVisibility[idx]);
                    }
                }
            }
        }
    }

    /**
     * Returns the view count for this container. This is a constant value for a
     * given device, but depending on the performance of the device it could be 1 or 2.
     * @return The view count for this container.
     */
    public int getViewCount() {
        return mViewCount;
    }

    /**
     * Returns the inflated mini details views.
     * @return All mini details views.
     */
    public View[] getViews() {
        return mViews;
    }

    /**
     * Sets the listener for mini details actions. It is held weakly and
     * handed to the views passed to {@link #setViews(View[])}.
     * @param initialMiniDetailsListener The initial mini details listener.
     */
    public void setInitialListener(final IMiniDetailsListener initialMiniDetailsListener) {
        mInitialListener = new WeakReference<IMiniDetailsListener>(initialMiniDetailsListener);
    }

    /**
     * Accepts a callback for when the container can have children attached.
     * The callback is not used.
     * @param callback that is called when the container is ready for children.
     */
    public void setCanAttachChildrenCallback(final CanAttachChildrenCallback callback) {
    }

    /**
     * Accepts a listener for when the children are attached.
     * The listener is not used.
     * @param callback that is called when the container is attached.
     */
    public void setOnChildrenAttachedListener(final OnChildrenAttachedListener callback) {
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        // Becoming visible leaves children as they are; any other visibility hides every child and
        // resets stored state so the next show starts from transparent with no layer.
        if (visibility == VISIBLE) {
            return;
        }
        final int childCount = getChildCount();
        for (int idx = 0; idx < childCount; ++idx) {
            if (!DeviceInfo.getInstance().isLowPerformance()) {
                if (idx >= 0) {
                    // Wraps the child index into the per-view arrays, so extra children map onto
                    // existing slots rather than indexing past the end.
                    final int viewIdx = idx % mViewCount;
                    mViewAlpha[viewIdx] = 0.0f;
                    final View view = getChildAt(viewIdx);
                    if (view != null) {
                        view.setAlpha(0.0f);
                        view.setVisibility(View.INVISIBLE);
                    }
                }
                if (idx >= 0) {
                    final int viewIdx = idx % mViewCount;
                    // Dropping the layer while hidden releases the hardware layer, and the stored
                    // value keeps reattach from restoring it.
                    mViewLayerType[viewIdx] = View.LAYER_TYPE_NONE;
                    final View view = getChildAt(viewIdx);
                    if (view != null && view.getLayerType() != View.LAYER_TYPE_NONE) {
                        view.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }
            } else {
                if (idx >= 0) {
                    final int viewIdx = idx % mViewCount;
                    mViewVisibility[viewIdx] = View.INVISIBLE;
                    final View view = getChildAt(viewIdx);
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Interface used to indicate that the MiniDetailsContainer is ready
     * to MiniDetailViews to be attached as children.
     */
    public interface OnChildrenAttachedListener {

    }
}
