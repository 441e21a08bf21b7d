/*
 * Shows one Amazon Photos action in the privacy settings whose description reflects the photos
 * enablement setting read through a PhotosAccessor. Accessor calls run on the application executor
 * through runAmazonPhotosCall. That method sets mIsConnecting before submitting the call and
 * clears it when the call finishes, refreshing the view at each change. The description getter
 * reads mIsConnecting and the cached mPhotosEnablementState each time it is asked, so these two
 * fields are the state shared between the background call and the displayed text. The constructor
 * starts the first fetch.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.amazon.fossettingsphotosaccessor.PhotosAccessor;
import com.amazon.fossettingsphotosaccessor.PhotosEnablement;
import com.amazon.fossettingsphotosaccessor.exceptions.PhotosSettingException;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

import java.util.concurrent.ExecutorService;

public final class AmazonPhotosSettingLayout {
    public static final String TAG = Utils.getSafeTag(AmazonPhotosSettingLayout.class.getSimpleName());
    public final Context mContext;
    public final int mLayoutNodeId;
    public final PhotosAccessor mPhotosAccessor;
    public final ExecutorService mExecutor;
    /**
     * True while an accessor call is in flight; while set, the description shows the connecting
     * text instead of the cached state.
     */
    public boolean mIsConnecting;
    /**
     * Null until a fetch succeeds, and the description shows null as the tap-to-configure prompt.
     */
    public PhotosEnablement mPhotosEnablementState;

    public final Layout.StringGetter mPhotosEnablementGetter;
    public final Layout.LayoutGetter mLayoutGetter;

    /**
     * Lets accessor call bodies throw the checked PhotosSettingException, which a plain Runnable
     * cannot.
     */
    @FunctionalInterface
    public interface AmazonPhotosRunnable {
        void run() throws PhotosSettingException;
    }

    public AmazonPhotosSettingLayout(Context ctx) {
        int layoutNodeId = 17;
        PhotosAccessor photosAccessor = new PhotosAccessor(ctx);
        // Chooses the text each time it is asked: connecting comes first, then a null state gives
        // the configure prompt, ENABLED gives the enabled text and any other value gives the
        // disabled text; for example, DISABLED while not connecting yields the disabled string.
        mPhotosEnablementGetter = new Layout.StringGetter() {
            @Override
            public final String get() {
                int stringId;
                if (mIsConnecting) {
                    stringId = R.string.amazon_photos_connecting;
                } else {
                    PhotosEnablement enablement = mPhotosEnablementState;
                    boolean enablement1 = (enablement == null);
                    if (enablement1) {
                        stringId = R.string.amazon_photos_tap_to_configure;
                    } else {
                        enablement1 = (enablement == PhotosEnablement.ENABLED);
                        if (enablement1) {
                            stringId = R.string.amazon_photos_enabled;
                        } else {
                            stringId = R.string.amazon_photos_disabled;
                        }
                    }
                }

                return mContext.getString(stringId);
            }

        };
        // Builds a one-item layout on each call, with the description bound to the getter rather
        // than fixed text, so a refresh can show the new state.
        mLayoutGetter = new Layout.LayoutGetter() {
            @Override
            public final Layout get() {
                Resources resources = mContext.getResources();
                Layout.Action.Builder builder =
                        new Layout.Action.Builder(resources, -1, mLayoutNodeId, "amazon_photos_setting_key");
                builder.title(R.string.amazon_photos);
                builder.description(mPhotosEnablementGetter, null);
                Layout.Action.Builder b = (Layout.Action.Builder) ((Layout.Action.Builder) builder
                        .detailsPane(R.string.amazon_photos_details_pane)).enableCevicheEvents(true);
                Layout layout = new Layout();
                layout.add(b.mAction);
                return layout;
            }
        };
        mContext = ctx;
        mLayoutNodeId = layoutNodeId;
        mPhotosAccessor = photosAccessor;
        mExecutor = SettingsApplication.getExecutor();
        // This runs last because runAmazonPhotosCall calls refreshView on mLayoutGetter and
        // submits to mExecutor, and both must already be assigned.
        AmazonPhotosRunnable runnable = new AmazonPhotosRunnable() {
            @Override
            public final void run() throws PhotosSettingException {
                fetchPhotosEnablement();
            }
        };
        // fetch and set the initial photos enablement
        runAmazonPhotosCall(runnable, () -> {
            Log.e(TAG, "error fetching initial enablement value");
        });
    }

    /**
     * Replaces the cached state with whatever the accessor returns; if the accessor throws, the
     * assignment never happens and the previous state stays.
     */
    public final void fetchPhotosEnablement() throws PhotosSettingException {
        mPhotosEnablementState = mPhotosAccessor.getPhotosEnablementSetting();
        Log.i(TAG, "photosEnablement = " + mPhotosEnablementState);
    }

    private void runAmazonPhotosCall(final AmazonPhotosRunnable runnable,
                                     final Runnable onError) {
        // Enters the connecting state and refreshes only if it is not already set, so a call made
        // while connecting causes no extra refresh here.
        if (!mIsConnecting) {
            mIsConnecting = true;
            mLayoutGetter.refreshView();
        }
        // The accessor call runs on the executor, where an exception is logged and onError, which
        // may be null, is run; the connecting state is then cleared after both success and
        // failure.
        mExecutor.execute(()-> {
            try {
                runnable.run();
            } catch(PhotosSettingException e) {
                Log.e(TAG, "error calling amazon photos, e = " + e.getMessage());
                if (onError != null) {
                    onError.run();
                }
            }
            // call finished, leave the connecting state
            if (mIsConnecting) {
                mIsConnecting = false;
                mLayoutGetter.refreshView();
            }
        });
    }
}
