/*
 * Drives images in a SICS cache for on-screen observers. loadImage stores the wanted state and
 * priority on the image's user object and then applies them inside a cache transaction. Observers
 * in the ImageDataTable are told to refresh or that the image was evicted. Requests made before
 * onSicsReady wait in mPendingRequests and are replayed once the cache is ready. Resource-backed
 * images go through ResourceImageLoader and wait in mPendingResourceImages. An LRU of loaded
 * identifiers calls releaseImage on eviction, which drops an unpinned Available image back to
 * Downloaded. Cache callbacks notify observers, clear download timing and queue failed images for
 * a delayed retry.
 */
package com.amazon.tv.sics;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;

import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsConfig;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.amazon.sics.SicsException;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsOperationProgress;
import com.amazon.tv.util.BackgroundTaskManager;
import com.amazon.tv.util.BiKey;
import com.amazon.tv.util.ImageURLHelper;
import com.amazon.tv.util.ResourceImageLoader;
import com.amazon.tv.util.ServiceRequestPriority;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ImageManager implements ISicsObserver {
    static final String TAG = "ImageManager";
    private static ImageManager sGlobalImageManager;
    /**
     * 30 seconds, which is 30000 ms; cleanup clears any download start time older than this.
     */
    private static final int DOWNLOAD_METRIC_CUTOFF_MS = (int) TimeUnit.SECONDS.toMillis(30L);
    public static final String BANNER_PROCESSING_INSTRUCTION = ImageURLHelper.getDimensionInstruction(1930, 200, false);
    public static final String TALL_BANNER_PROCESSING_INSTRUCTION = ImageURLHelper.getDimensionInstruction(2048, 380, false);
    public static final String PERSON_PRESENTER_PROCESSING_INSTRUCTION = ImageURLHelper.getDimensionInstruction(219, 351, false);
    public int mCarouselHeight = 0;
    public ImageDataTable mImageData;
    public ImageIdCache mImageIdCache;
    private Context mContext;
    /**
     * Base value for request priorities: HIGH uses it as is and MEDIUM uses it minus one.
     */
    private AtomicLong mCurrentPriority;
    private Handler mHandler;
    private Runnable mRetryRunnable;
    /**
     * Set when the retry runnable is posted, so further errors only add to mImagesToRetry and do
     * not post it again.
     */
    private boolean mRetryScheduled;
    private Set<ISicsImage> mImagesToRetry;
    private long mSicsCacheLogInterval;
    private ImageManagerBackgroundTasks mBackgroundTasks;
    private long mSicsCacheCleanupDelay;
    /**
     * False until onSicsReady. While it is false, getSicsImage returns null, transactions are
     * skipped and loads are queued.
     */
    private boolean mSicsReady;
    /**
     * Keyed by identifier; a repeated request before the cache is ready overwrites the stored
     * state and priority, so only the latest request is replayed.
     */
    private Map<IFileIdentifier, ImageLoadParams> mPendingRequests;
    /**
     * Keyed by filename rather than identifier; an entry here marks a resource load that has been
     * started but has not finished.
     */
    private Map<String, ImageLoadParams> mPendingResourceImages;
    private ResourceImageLoader.Callback mResourceImageCallback;

    public static ImageManager getInstance() {
        return sGlobalImageManager;
    }

    private LoadedImageLruCache mLruCache;
    PinnedImageList mPinnedImages;
    /**
     * Maps a download filename to its identifier. An entry is added for Available or Downloaded
     * requests and removed when both the current and the requested state are NotLoaded.
     */
    Map<String, IFileIdentifier> mPathToIdMap;
    ISicsCache mSicsCache;
    public ResourceImageLoader mResourceImageLoader;
    public final String getCacheDir() {
        return this.mSicsCache.getConfig().getDlCacheDir().getPath();
    }

    /**
     * Values are always Boolean.TRUE; only the keys and their recency matter.
     */
    final class LoadedImageLruCache extends LruCache {
        protected LoadedImageLruCache(int maxSize) {
            super(maxSize);
        }

        /**
         * A null newValue means a removal or an eviction rather than a put over an existing key,
         * so a promotion never releases the image. Pinned images are kept even when evicted.
         */
        protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
            IFileIdentifier iFileIdentifier = (IFileIdentifier) key;
            if (((Boolean) newValue) == null && !ImageManager.this.mPinnedImages.isPinned(iFileIdentifier)) {
                ImageManager.this.releaseImage(iFileIdentifier);
            }
        }

        /**
         * put returns the previous value, so this is true only if the id was already present. A
         * first call for a new id returns false but still inserts it, so the next call for that id
         * returns true.
         */
        public final boolean promoteImageToFront(IFileIdentifier iFileIdentifier) {
            return put(iFileIdentifier, Boolean.TRUE) != null;
        }
    }

    /**
     * Lookup is a linear scan that compares ids with equals.
     */
    final class PinnedImageList {
        ArrayDeque<PinnedData> mPinnedData;
        PinnedData mTmpPinnedData;

        PinnedImageList() {
        }

        final class PinnedData {
            public IFileIdentifier id;
            public int refCount;

            public PinnedData(IFileIdentifier iFileIdentifier) {
                this.id = iFileIdentifier;
            }

            /**
             * Equality depends only on id, with two null ids counting as equal; refCount is
             * ignored.
             */
            @Override
            public final boolean equals(Object obj) {
                if (obj == this) {
                    return true;
                }
                if (obj == null) {
                    return false;
                }
                if (getClass() != obj.getClass()) {
                    return false;
                }
                PinnedData pinnedData = (PinnedData) obj;
                if (this.id == null) {
                    return pinnedData.id == null;
                }
                return this.id.equals(pinnedData.id);
            }

            @Override
            public final String toString() {
                return this.refCount + " references to " + this.id;
            }
        }

        final PinnedData find(IFileIdentifier iFileIdentifier) {
            Iterator<PinnedData> it = this.mPinnedData.iterator();
            while (it.hasNext()) {
                PinnedData pinnedData = it.next();
                if (pinnedData.id.equals(iFileIdentifier)) {
                    return pinnedData;
                }
            }
            return null;
        }

        public final boolean isPinned(IFileIdentifier iFileIdentifier) {
            return find(iFileIdentifier) != null;
        }
    }

    /**
     * Stored as the ISicsImage user object so transactImageFromRequest can read back the requested
     * priority and state.
     */
    final class ImageRequest {
        private int mRetryCount = 0;
        final long mPriority;
        final SicsImageState mState;

        public ImageRequest(long priority, SicsImageState sicsImageState) {
            this.mPriority = priority;
            this.mState = sicsImageState;
        }
    }

    public enum UrlParams {
        NONE(0),
        FOR_CAROUSEL(1),
        FOR_CAROUSEL_SCALED(2),
        FOR_CAROUSEL_COLLAGE(3),
        FOR_CAROUSEL_PERSON(4),
        FOR_BACKGROUND(5),
        FOR_BANNER(6),
        FOR_TALL_BANNER(7);

        private final int id;

        UrlParams(int i) {
            this.id = i;
        }
    }

    public final class ImageIdCache {
        public LruCache<BiKey<String, UrlParams>, IFileIdentifier> mCache;
        public BiKey<String, UrlParams> mTmpKey;
    }

    /**
     * Every 25th put runs cleanup before the new entry is inserted, so that entry is never checked
     * in that pass.
     */
    public final class ImageDataTable {
        private Map<IFileIdentifier, ImageData> mMap;
        private int mWriteCount;

        public final ImageData get(IFileIdentifier iFileIdentifier) {
            return this.mMap.get(iFileIdentifier);
        }

        public final void put(IFileIdentifier iFileIdentifier, ImageData imageData) {
            this.mWriteCount++;
            if (this.mWriteCount == 25) {
                this.mWriteCount = 0;
                cleanup();
            }
            this.mMap.put(iFileIdentifier, imageData);
        }

        private void cleanup() {
            Iterator<Map.Entry<IFileIdentifier, ImageData>> it = this.mMap.entrySet().iterator();
            // Milliseconds derived from nanoTime, which is the same base recordDownloadStartTime
            // uses, so the two can be subtracted.
            long nowMs = System.nanoTime() / 1000000;
            while (true) {
                if (!it.hasNext()) {
                    return;
                }
                Map.Entry<IFileIdentifier, ImageData> next = it.next();
                IFileIdentifier key = next.getKey();
                ImageData value = next.getValue();
                // Example: a download started at 1000 ms and checked at 32000 ms gives 31000,
                // which is more than 30000, so its time is reset to -1. The entry can then be
                // removed in the same pass if it has no observers.
                if ((value.downloadStartTime >= 0) && nowMs - value.downloadStartTime > ImageManager.DOWNLOAD_METRIC_CUTOFF_MS) {
                    ImageManager.this.fireOnImageDownloaded(key);
                }
                // An entry is kept while it has an observer or an active download time.
                if (value.observers.isEmpty() && value.downloadStartTime < 0) {
                    it.remove();
                }
            }
        }
    }

    /**
     * imageId comes from a static counter that increases with each new ImageData. A
     * downloadStartTime of -1 means no download is being timed.
     */
    public static final class ImageData {
        private static int sNumImageData = 0;
        public final int imageId;
        /**
         * Backed by a WeakHashMap, so observers are not strongly held; once collected they drop
         * out and cleanup can remove the entry.
         */
        public Set<ImageManagerObserver> observers = Collections.newSetFromMap(new WeakHashMap());
        public long downloadStartTime = -1;

        public ImageData() {
            int i = sNumImageData;
            sNumImageData = i + 1;
            this.imageId = i;
        }
    }

    /**
     * Returns null for a null id, before the cache is ready, or when the cache throws, in which
     * case the exception is logged.
     */
    public final ISicsImage getSicsImage(IFileIdentifier iFileIdentifier) {
        if (iFileIdentifier == null || !this.mSicsReady) {
            return null;
        }
        try {
            return this.mSicsCache.get(iFileIdentifier);
        } catch (SicsException e) {
            Log.w(TAG, "Sics exception in ImageManager.getSicsImage", e);
            return null;
        }
    }

    private void disableCoversUsingImage(IFileIdentifier iFileIdentifier) {
        ImageData imageData = this.mImageData.get(iFileIdentifier);
        getSicsImage(iFileIdentifier);
        if (imageData != null && !imageData.observers.isEmpty()) {
            // Iterating over a copy lets observers unbind themselves during the callback without
            // breaking the loop.
            Iterator it = new ArrayList(imageData.observers).iterator();
            while (it.hasNext()) {
                ((ImageManagerObserver) it.next()).onImageEvicted();
            }
        }
    }

    private void refreshImageDisplay(IFileIdentifier iFileIdentifier) {
        ImageData imageData = this.mImageData.get(iFileIdentifier);
        if (imageData != null) {
            Iterator<ImageManagerObserver> it = new ArrayList<ImageManagerObserver>(imageData.observers).iterator();
            while (it.hasNext()) {
                it.next().refreshImageDisplay();
            }
        }
    }

    /**
     * Does nothing before the cache is ready; cache exceptions are logged and not thrown. Callers
     * pair it with commitTransaction.
     */
    public final void startTransaction(String name) {
        if (!this.mSicsReady) {
            return;
        }
        try {
            this.mSicsCache.startTransaction(name);
        } catch (SicsException e) {
            Log.w(TAG, "Sics exception in ImageManager.startTransaction", e);
        }
    }

    public final void commitTransaction() {
        if (!this.mSicsReady) {
            return;
        }
        try {
            this.mSicsCache.commitTransaction();
        } catch (SicsException e) {
            Log.w(TAG, "Sics exception in ImageManager.commitTransaction", e);
        }
    }

    public final void unbindImage(IFileIdentifier iFileIdentifier, ImageManagerObserver imageManagerObserver) {
        ImageData imageData = this.mImageData.get(iFileIdentifier);
        if (imageData != null) {
            imageData.observers.remove(imageManagerObserver);
        }
    }

    /**
     * Asks for a fully Available image at HIGH priority, with the LRU check enabled.
     */
    public final void loadImage(IFileIdentifier iFileIdentifier) {
        loadImage(iFileIdentifier, SicsImageState.Available, ServiceRequestPriority.HIGH);
    }

    public final void loadImage(IFileIdentifier iFileIdentifier, SicsImageState sicsImageState, ServiceRequestPriority serviceRequestPriority) {
        loadImage(iFileIdentifier, sicsImageState, serviceRequestPriority, true);
    }

    final void loadImage(IFileIdentifier iFileIdentifier, SicsImageState desiredState, ServiceRequestPriority priority, boolean checkLoadedCache) {
        if (iFileIdentifier == null) {
            return;
        }
        // Already loaded: just move it to the front of the LRU and redraw
        if (checkLoadedCache && desiredState == SicsImageState.Available && this.mLruCache.promoteImageToFront(iFileIdentifier)) {
            refreshImageDisplay(iFileIdentifier);
            return;
        }
        // The filename mapping is recorded only for states that keep a downloaded file.
        if (desiredState == SicsImageState.Available || desiredState == SicsImageState.Downloaded) {
            this.mPathToIdMap.put(iFileIdentifier.getDlFilename(), iFileIdentifier);
        }
        // Queue the request until the cache reports ready
        if (!this.mSicsReady) {
            ImageLoadParams imageLoadParams = this.mPendingRequests.get(iFileIdentifier);
            if (imageLoadParams == null) {
                this.mPendingRequests.put(iFileIdentifier, new ImageLoadParams(desiredState, priority));
                return;
            }
            imageLoadParams.desiredState = desiredState;
            imageLoadParams.priority = priority;
            return;
        }
        ISicsImage sicsImage = getSicsImage(iFileIdentifier);
        String filename = iFileIdentifier.getFilename();
        ResourceImageLoader.State resourceState = this.mResourceImageLoader.getImageState(filename);
        // Every state except UNREGISTERED and READY stops here. Only REGISTERED starts a load. A
        // second request for the same filename before the callback just overwrites the stored
        // params and does not start another load.
        if (resourceState != ResourceImageLoader.State.UNREGISTERED && resourceState != ResourceImageLoader.State.READY) {
            if (resourceState == ResourceImageLoader.State.REGISTERED) {
                ImageLoadParams imageLoadParams = this.mPendingResourceImages.get(filename);
                if (imageLoadParams == null) {
                    this.mPendingResourceImages.put(filename, new ImageLoadParams(desiredState, priority));
                    this.mResourceImageLoader.load(filename, this.mResourceImageCallback);
                    return;
                }
                imageLoadParams.desiredState = desiredState;
                imageLoadParams.priority = priority;
            }
            return;
        }
        if (sicsImage == null) {
            return;
        }
        ImageData imageData = this.mImageData.get(iFileIdentifier);
        // Download timing starts only for HIGH-priority requests for an image that is not loaded
        // yet, that should end up Downloaded or Available, whose filename does not start with "/",
        // and that has no timing already running.
        if (sicsImage.getImageState(SicsOperationProgress.Current) == SicsImageState.NotLoaded
                && (desiredState == SicsImageState.Downloaded || desiredState == SicsImageState.Available)
                && !filename.startsWith("/") && priority == ServiceRequestPriority.HIGH
                && (imageData == null || imageData.downloadStartTime < 0)) {
            recordDownloadStartTime(iFileIdentifier);
        }
        // The request is saved on the image first because transactImageFromRequest reads it back
        // from the user object.
        setImageRequest(sicsImage, desiredState, getPriorityFromServiceRequestPriority(priority));
        transactImageFromRequest(sicsImage, "ImageManager.requestImage");
    }

    private void setImageRequest(ISicsImage iSicsImage, SicsImageState sicsImageState, long priority) {
        iSicsImage.setUserObject(new ImageRequest(priority, sicsImageState));
    }

    /**
     * Applies the saved priority and state in a single cache transaction. After the commit, a
     * Downloaded or NotLoaded request tells observers the image was evicted, and an Available
     * request refreshes them. Cache exceptions are logged.
     */
    private void transactImageFromRequest(ISicsImage iSicsImage, String transactionName) {
        try {
            this.mSicsCache.startTransaction(transactionName);
            IFileIdentifier fileIdentifier = iSicsImage.getFileIdentifier();
            ImageRequest imageRequest = (ImageRequest) iSicsImage.getUserObject();
            iSicsImage.requestPriority(imageRequest.mPriority);
            iSicsImage.requestImageState(imageRequest.mState);
            this.mSicsCache.commitTransaction();
            switch (imageRequest.mState) {
                case Downloaded:
                case NotLoaded:
                    disableCoversUsingImage(fileIdentifier);
                    break;
                case Available:
                    refreshImageDisplay(fileIdentifier);
                    break;
                default:
                    break;
            }
        } catch (SicsException e) {
            Log.w(TAG, "Sics exception in transactImageFromRequest", e);
        }
    }

    /**
     * Pinned images are never released. Before the cache is ready, this only drops the queued
     * request. If a resource load is pending, this only forgets its stored params.
     */
    public final void releaseImage(IFileIdentifier iFileIdentifier) {
        if (iFileIdentifier == null || this.mPinnedImages.isPinned(iFileIdentifier)) {
            return;
        }
        if (!this.mSicsReady) {
            this.mPendingRequests.remove(iFileIdentifier);
            return;
        }
        ISicsImage sicsImage = getSicsImage(iFileIdentifier);
        String filename = iFileIdentifier.getFilename();
        if (this.mPendingResourceImages.containsKey(filename)) {
            this.mPendingResourceImages.remove(filename);
            return;
        }
        // Keep the downloaded file but drop the decoded image
        if (sicsImage != null && sicsImage.getImageState(SicsOperationProgress.Current) == SicsImageState.Available) {
            // Priority 0 is the same value non-HIGH, non-MEDIUM requests get.
            setImageRequest(sicsImage, SicsImageState.Downloaded, 0L);
            transactImageFromRequest(sicsImage, "ImageManager.releaseImage");
        }
    }

    /**
     * Notifies observers from a copy of the set, adds the image to the retry set, and posts a
     * single retry after 1000 ms if none is pending.
     */
    public void onSicsError(ISicsImage iSicsImage, SicsError sicsError) {
        Log.w(TAG, "onSicsError, type:" + sicsError.getErrorType() + " cause:" + sicsError.getErrorCause() + ",  " + sicsError.getDescription());
        ImageData imageData = this.mImageData.get(iSicsImage.getFileIdentifier());
        if (imageData != null && !imageData.observers.isEmpty()) {
            Iterator it = new ArrayList(imageData.observers).iterator();
            while (it.hasNext()) {
                ((ImageManagerObserver) it.next()).onSicsError(iSicsImage);
            }
        }
        this.mImagesToRetry.add(iSicsImage);
        if (!this.mRetryScheduled) {
            this.mRetryScheduled = true;
            this.mHandler.postDelayed(this.mRetryRunnable, 1000L);
        }
    }

    public void onSicsImageChanged(ISicsImage iSicsImage) {
        ImageData imageData = this.mImageData.get(iSicsImage.getFileIdentifier());
        if (imageData != null && !imageData.observers.isEmpty()) {
            Iterator it = new ArrayList(imageData.observers).iterator();
            while (it.hasNext()) {
                ((ImageManagerObserver) it.next()).onSicsImageChanged(iSicsImage);
            }
        }
        SicsImageState imageState = iSicsImage.getImageState(SicsOperationProgress.Current);
        SicsImageState imageState2 = iSicsImage.getImageState(SicsOperationProgress.Request);
        // Reaching Available or Downloaded ends the download timing for this image.
        if ((imageState == SicsImageState.Available || imageState == SicsImageState.Downloaded) && imageData != null && imageData.downloadStartTime >= 0) {
            long nanoTime = System.nanoTime() / 1000000;
            fireOnImageDownloaded(iSicsImage.getFileIdentifier());
        }
        // The filename mapping is dropped only when the image is unloaded and no load is
        // requested.
        if (imageState == SicsImageState.NotLoaded && imageState2 == SicsImageState.NotLoaded) {
            this.mPathToIdMap.remove(iSicsImage.getFileIdentifier().getDlFilename());
        }
    }

    public void onSicsReady() {
        // Set before the replay below so that each replayed loadImage call goes to the cache
        // instead of being queued again.
        this.mSicsReady = true;
        ISicsConfig config = this.mSicsCache.getConfig();
        this.mBackgroundTasks = new ImageManagerBackgroundTasks(this.mContext, this, config.getName());
        // Background tasks are registered only when their interval or delay is positive.
        if (this.mSicsCacheLogInterval > 0) {
            ImageManagerBackgroundTasks imageManagerBackgroundTasks = this.mBackgroundTasks;
            long logInterval = this.mSicsCacheLogInterval;
            BackgroundTaskManager.getInstance().registerBackgroundTask(imageManagerBackgroundTasks.new CacheStatsLogger(), logInterval, logInterval);
        }
        if (this.mSicsCacheCleanupDelay > 0) {
            int dlCacheSize = config.getDlCacheSize();
            ImageManagerBackgroundTasks imageManagerBackgroundTasks2 = this.mBackgroundTasks;
            long cleanupDelay = this.mSicsCacheCleanupDelay;
            BackgroundTaskManager.getInstance().registerBackgroundTask(imageManagerBackgroundTasks2.new CacheCleanupCheck(dlCacheSize), cleanupDelay);
        }
        Iterator<Map.Entry<IFileIdentifier, ImageLoadParams>> it = this.mPendingRequests.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<IFileIdentifier, ImageLoadParams> next = it.next();
            // When the request was first queued, the LRU check had already inserted the id.
            // Checking again would return true and skip the real request, so the check is turned
            // off here.
            loadImage(next.getKey(), next.getValue().desiredState, next.getValue().priority, false);
        }
        // Safe to clear after the loop because, now that the cache is ready, loadImage no longer
        // writes to mPendingRequests.
        this.mPendingRequests.clear();
    }

    /**
     * Creates the ImageData entry if needed, so timing can start for an image that has no
     * observers yet.
     */
    private void recordDownloadStartTime(IFileIdentifier iFileIdentifier) {
        ImageData imageData = this.mImageData.get(iFileIdentifier);
        if (imageData == null) {
            imageData = new ImageData();
            this.mImageData.put(iFileIdentifier, imageData);
        }
        imageData.downloadStartTime = System.nanoTime() / 1000000;
    }

    /**
     * Resets the start time to -1, which stops the timeout check in cleanup and lets the entry be
     * removed once it has no observers.
     */
    private void fireOnImageDownloaded(IFileIdentifier iFileIdentifier) {
        ImageData imageData = this.mImageData.get(iFileIdentifier);
        if (imageData != null) {
            imageData.downloadStartTime = -1;
        }
    }

    /**
     * Example: if mCurrentPriority holds 100, HIGH gives 100, MEDIUM gives 99 and any other value
     * gives 0.
     */
    private long getPriorityFromServiceRequestPriority(ServiceRequestPriority serviceRequestPriority) {
        switch (serviceRequestPriority) {
            case HIGH:
                return this.mCurrentPriority.get();
            case MEDIUM:
                return this.mCurrentPriority.get() - 1;
            default:
                return 0L;
        }
    }

    /**
     * Mutable fields, so a repeated queued request updates its entry in place.
     */
    static final class ImageLoadParams {
        public SicsImageState desiredState;
        public ServiceRequestPriority priority;

        ImageLoadParams(SicsImageState sicsImageState, ServiceRequestPriority serviceRequestPriority) {
            this.desiredState = sicsImageState;
            this.priority = serviceRequestPriority;
        }
    }
}
