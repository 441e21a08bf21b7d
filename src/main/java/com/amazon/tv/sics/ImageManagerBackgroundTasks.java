/*
 * Trims the on-disk image cache down to a file-count limit. CacheCleanupCheck must run off the
 * main thread: it lists every file under the ImageManager cache directory, sorted oldest to newest
 * by last-modified time. If there are more files than the limit, it gives that list and the limit
 * to the shared CacheCleanupRunnable, posts the runnable to mImageManagerThreadHandler, and blocks
 * on mCondition until the runnable opens it or ten minutes pass. The runnable works inside one
 * ImageManager transaction: it deletes files that have no known identifier and asks ImageManager
 * to unload images that are not Available. CacheStatsLogger reports SICS state counts and the disk
 * file count at debug level.
 */
package com.amazon.tv.sics;

import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsOperationProgress;
import com.amazon.tv.util.BackgroundTaskManager;
import com.amazon.tv.util.ServiceRequestPriority;
import com.amazon.tv.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * ImageManagerBackgroundTasks encapsulates any ImageManager tasks that require more frequent
 * checks. It has been separated out of the {@link ImageManager} class to avoid cluttering its code
 * with all of these private members and functions.
 */
public class ImageManagerBackgroundTasks {
    static final String TAG = ImageManagerBackgroundTasks.class.getSimpleName();

    /** Reference to owner */
    final ImageManager mImageManager;

    /** Name for this instance */
    final String mName;

    /**
     * The no-argument Handler binds to the looper of the thread that runs the constructor, so the
     * cleanup runs on that thread rather than on the thread running CacheCleanupCheck.
     * Constructing this class on a thread without a looper throws.
     */
    final Handler mImageManagerThreadHandler = new Handler();

    /** Block to make cache cleanup operation synchronous */
    final ConditionVariable mCondition = new ConditionVariable();

    /**
     * A single instance is reused for every cleanup; CacheCleanupCheck overwrites its mFiles and
     * mMaxFiles just before each post.
     */
    final CacheCleanupRunnable mCacheCleanupRunnable = new CacheCleanupRunnable();

    /**
     * Runnable for cleaning up cache to ensure that it doesn't exceed the maximum number of files
     */
    final class CacheCleanupRunnable implements Runnable {
        /**
         * This is the target file count copied from CacheCleanupCheck; run() tries to unload or
         * delete only enough files to get mFiles.size() down to it.
         */
        int mMaxFiles;

        // Performance improvement-- no need to instantiate a new collection every time we simply
        // want to use it to hold the results of getAllCachedFilesFromOldestToNewest()
        ArrayList<CachedFile> mFiles;

        @Override
        public void run() {
            try {
                long startTime = System.nanoTime();

                // Since images are cleaned up by importance and not by last modified date, we can't
                // assume that we'll free up mMaxFiles number of files as a result of this cleanup.
                int numItemsToClean = Math.max(0, mFiles.size() - mMaxFiles);
                if (Utils.isSafeLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, mName + " Cleaning up " + numItemsToClean +
                            " cached files beyond max cache size of " + mMaxFiles);
                }

                // The transaction groups every loadImage call made in the loop; it is committed
                // after the loop. If an exception is thrown before that, the commit is skipped,
                // but the finally block still releases the waiting check.
                mImageManager.startTransaction("CacheCleanupRunnable");

                int numFilesDeleted = 0;
                int numFilesSicsUnloaded = 0;

                // Note that we iterate over all the items in mFiles since there is the possibility
                // that some of them will be pinned images that will have to be skipped in order to
                // get to the true least-recently-used images at the tail of the list.
                final int numCachedFiles = mFiles.size();
                // The list is sorted oldest first, so the oldest files are considered first. The
                // loop stops when either the list or the budget runs out.
                for (int index = 0; index < numCachedFiles && numItemsToClean > 0; index++) {
                    CachedFile cachedFileInfo = mFiles.get(index);

                    IFileIdentifier fileId = mImageManager.mPathToIdMap.get(cachedFileInfo.mFile.getPath());
                    // The path is not in mPathToIdMap, so ImageManager has no identifier for it.
                    // The file is deleted directly and counts against the budget.
                    if (fileId == null) {
                        numItemsToClean--;
                        numFilesDeleted++;
                        cachedFileInfo.mFile.delete();
                    } else {
                        ISicsImage image = mImageManager.getSicsImage(fileId);
                        // Skipped images do not reduce the budget, so the loop can finish with
                        // files still over the limit.
                        if (image == null) {
                            // SICS doesn't know about this file, so leave it alone.
                        } else if (image.getImageState(SicsOperationProgress.Request) == SicsImageState.Available) {
                            // Because of the pin and unpin mechanic built into ImageManager, if an image is
                            // available but we deleted it from cache, later calls to unpin() would result in
                            // all kinds of strange errors.  So here we intentionally skip available images.
                        } else {
                            // The file is not deleted here; instead the image is asked to move to
                            // NotLoaded at low priority. It counts as cleaned as soon as the
                            // request is made.
                            mImageManager.loadImage(fileId, SicsImageState.NotLoaded, ServiceRequestPriority.LOW);
                            numItemsToClean--;
                            numFilesSicsUnloaded++;
                        }
                    }
                }

                mImageManager.commitTransaction();

                // nanoTime differences are in nanoseconds; dividing by 1,000,000 in the log gives
                // milliseconds.
                long cleanupDuration = System.nanoTime() - startTime;
                Log.d(TAG, String.format("%s CacheCleanupRunnable done." +
                        " numFilesDeleted=%d numFilesSicsUnloaded=%d duration=%dms",
                        mName, numFilesDeleted, numFilesSicsUnloaded, cleanupDuration / 1000000));
            } finally {
                // Opening the condition in finally wakes the blocked CacheCleanupCheck even when
                // run() throws.
                mCondition.open();
            }
        }
    }

    /**
     * Manages background tasks associated with {@link ImageManager}.
     *
     * @param context application context
     * @param imageManager the {@link ImageManager} instance to manage.
     * @param name a string name to distinguish multiple instance
     */
    public ImageManagerBackgroundTasks(final Context context, final ImageManager imageManager, final String name) {
        mImageManager = imageManager;
        mName = name;
        // Initializes the BackgroundTaskManager singleton with the given context; no other member
        // of this class refers to it.
        BackgroundTaskManager.getInstance().initialize(context);
    }

    /**
     * Gets the list of all cached files, regardless of the state of their SICS images, and listed
     * in order from oldest to newest based on the last modified date of each cache file on disk.
     *
     * @return Array list containing a wrapper file object and the most up-to-date cached
     * last modified date for every cached item currently on disk.  Returns an empty list if
     * there are no cached file items in the cache directory.
     */
    final ArrayList<CachedFile> getAllCachedFilesFromOldestToNewest() {
        // Passing TrueFileFilter as both the file and the directory filter makes listFiles recurse
        // into every subdirectory, returning files only.
        File outputDir = new File(mImageManager.getCacheDir());
        Collection fileCollection = FileUtils.listFiles(outputDir,
                TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);

        ArrayList<CachedFile> cachedFiles = new ArrayList<CachedFile>(fileCollection.size());
        for (Object obj : fileCollection) {
            // CachedFile reads lastModified once at construction, so the sort keys stay fixed even
            // if a file is touched during the sort.
            cachedFiles.add(new CachedFile((File) obj));
        }
        
        // Sorts by ascending cached time, with null entries last. For example, a file stamped 100
        // sorts before one stamped 200.
        Collections.sort(cachedFiles, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                CachedFile lhs = (CachedFile) object1;
                CachedFile rhs = (CachedFile) object2;
                
                if (lhs == null) {
                    return (rhs == null) ? 0 : 1;
                }
                if (rhs == null) return -1;
                return Long.valueOf(lhs.mCachedLastModified).compareTo(rhs.mCachedLastModified);   
            }
        });

        return cachedFiles;
    }

    /**
     * Logs the number of images SICS holds in each state and the number of files in the cache
     * folder.
     */
    final class CacheStatsLogger implements Runnable {
        @Override
        public void run() {
            if (Utils.isSafeLoggable(TAG, Log.DEBUG)) {
                // Each count iterates a SICS query and is -1 if SicsUtils hits an error. All of
                // this work, including the directory walk, is skipped unless debug logging is
                // allowed.
                int numAvailable = SicsUtils.getSicsCacheSize(mImageManager.mSicsCache, SicsOperationProgress.Current, SicsImageState.Available);
                int numDownloaded = SicsUtils.getSicsCacheSize(mImageManager.mSicsCache, SicsOperationProgress.Current, SicsImageState.Downloaded);
                int numNotLoaded = SicsUtils.getSicsCacheSize(mImageManager.mSicsCache, SicsOperationProgress.Current, SicsImageState.NotLoaded);

                int numCachedOnDisk = getAllCachedFilesFromOldestToNewest().size();

                Log.d(TAG, String.format("%s Available:%d Downloaded:%d NotLoaded:%d CacheFolderCount:%d",
                        mName, numAvailable, numDownloaded, numNotLoaded, numCachedOnDisk));
            }
        }
    }

    /**
     * Checks to determine whether or not the cache has exceeded the allowed limit on the number of
     * images that should currently be in it, and marks some older ones for deletion in the event
     * that it's too big.
     */
    final class CacheCleanupCheck implements Runnable {
        final int maxFilesCount;

        /**
         * @param maxFiles maximum number of files allowed in cache folder
         */
        CacheCleanupCheck(int maxFiles) {
            maxFilesCount = maxFiles;
        }
        
        @Override
        public void run() {
            // The directory walk and the blocking wait below must not run on the main thread; this
            // throws if they would.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                throw new RuntimeException("Image disk cleanup should be run from background thread");
            }
            
            final int maxFiles = maxFilesCount;
            // This empty list is replaced on the next line by the freshly built, sorted list.
            ArrayList<CachedFile> cachedFiles = new ArrayList<CachedFile>();
            cachedFiles = getAllCachedFilesFromOldestToNewest();
            int numCachedOnDisk = cachedFiles.size();
            // Zero or negative when the cache is at or under the limit. In that case nothing is
            // posted and nothing is waited for.
            int numFilesMarkedForDeletion = numCachedOnDisk - maxFiles;

            if (Utils.isSafeLoggable(TAG, Log.DEBUG)) {
                final String message = mName + " Beginning cache cleanup check " +
                        "with " + numCachedOnDisk + " files in cache.";
                Log.d(TAG, message);
            }

            boolean fallbackToJustWaiting = false;
            if (numFilesMarkedForDeletion > 0) {
                // Hand the list of cached files to the cleanup runnable
                mCacheCleanupRunnable.mFiles    = cachedFiles;
                mCacheCleanupRunnable.mMaxFiles = maxFiles;
                // Start clean up operation strictly in the background thread
                mCondition.close();
                mImageManagerThreadHandler.post(mCacheCleanupRunnable);
            } else {
                fallbackToJustWaiting = true;
            }

            // Wait for the posted cleanup to finish, but no longer than ten minutes.
            if (!fallbackToJustWaiting) {
                // The boolean result of block() is ignored, so after ten minutes the check returns
                // even if the cleanup is still running.
                mCondition.block(TimeUnit.MINUTES.toMillis(10));
            }
        }
    }

    /** Simple class for tracking files in cache including the last modified date for each one */
    final class CachedFile {
        public File mFile;
        public long mCachedLastModified;

        public CachedFile(File file) {
            mFile = file;
            // File.lastModified() returns 0 for a missing file, so such entries sort to the front.
            mCachedLastModified = mFile.lastModified();
        }
    };
}
