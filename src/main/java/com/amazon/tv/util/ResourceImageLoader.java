/*
 * Writes drawable resources out as image files on demand and tracks, for each file path, whether
 * that file is ready. On the first request for a registered path that is not yet ready, load
 * starts a CopyResourceImageTask on mExecutor. Later requests for the same path only join the
 * pending callback set in mRequests. The task decodes the resource and compresses it to the path.
 * Then, on the main thread, it marks the path ready and removes the path's request set. A path
 * that was never registered makes load throw.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.apache.commons.io.IOUtils;

/**
 * This Class facilitates the pre-rendering of image assets declared locally as
 * drawable resources.
 * load() converts the registered drawable into a bitmap and stores it at its path.
 * The load() method is non-blocking.  Use getImageState() and the State enum to
 * check the image state.
 */
public class ResourceImageLoader {

    private static final String TAG = ResourceImageLoader.class.getSimpleName();

    public interface Callback {
    }

    public enum State {
        UNREGISTERED, REGISTERED, READY
    }

    static final class ResourceImageData {
        public int resourceId;
        public boolean ready;
    }

    private Executor mExecutor;
    private Context mContext;
    public String mResourceImageDir;
    private Map<String, ResourceImageData> mRegisteredImages = new HashMap<String, ResourceImageData>();
    private Map<String, Set<Callback>> mRequests = new HashMap<String, Set<Callback>>();

    public ResourceImageLoader(Context context, Executor executor, String resourceImageDir) {
        mContext = context;
        mExecutor = executor;
        mResourceImageDir = resourceImageDir;
    }

    /**
     * A path with no entry is UNREGISTERED; an entry becomes READY once its copy task finishes,
     * and is REGISTERED until then.
     */
    public final State getImageState(String path) {
        State s = State.UNREGISTERED;
        ResourceImageData data = mRegisteredImages.get(path);
        if (data == null) {
            s = State.UNREGISTERED;
        } else if (data.ready) {
            s = State.READY;
        } else {
            s = State.REGISTERED;
        }
        return s;
    }

    public final void load(final String path, final Callback callback) {
        State state = getImageState(path);
        // A READY path falls through with no action, and its callback is not stored.
        if (state == State.UNREGISTERED) {
            throw new RuntimeException("Bad request to ResourceImageLoader.load()");
        } else if (state == State.REGISTERED) {
            Set<Callback> callbacksForImage = mRequests.get(path);
            // An existing set means a copy task for this path is already pending, so no second
            // task is started.
            if (callbacksForImage != null) {
                callbacksForImage.add(callback);
            } else {
                callbacksForImage = new HashSet<Callback>();
                callbacksForImage.add(callback);

                mRequests.put(path, callbacksForImage);

                new CopyResourceImageTask(
                        path, mRegisteredImages.get(path).resourceId).executeOnExecutor(mExecutor);
            }
        }
    }

    final class CopyResourceImageTask extends AsyncTask {
        private final String mPath;
        private final int mResourceId;

        public CopyResourceImageTask(String path, int resourceId) {
            mPath = path;
            mResourceId = resourceId;
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            // A file already at the path is reused without decoding the resource, and the path is
            // still marked ready afterwards.
            if (!new File(mPath).isFile()) {

                /* Make the dir if it doesn't exist */
                new File(mResourceImageDir).mkdir();

                Resources resources = mContext.getResources();
                boolean success = false;
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    Bitmap resourceBitmap = BitmapFactory.decodeResource(resources, mResourceId);
                    // A null bitmap leaves success false, so the finally block deletes any file at
                    // the path.
                    if (resourceBitmap != null) {
                        bufferedOutputStream =
                                new BufferedOutputStream(new FileOutputStream(mPath));

                        String extension;
                        int dot = mPath.lastIndexOf(".");
                        if (dot == -1) {
                            extension = "";
                        } else {
                            extension = mPath.substring(dot + 1);
                        }

                        Bitmap.CompressFormat compressFormat;
                        // Only a lowercase jpg or jpeg extension selects JPEG; any other
                        // extension, or none, is written as PNG.
                        if (extension.equals("jpg") || extension.equals("jpeg")) {
                            compressFormat = Bitmap.CompressFormat.JPEG;
                        } else {
                            compressFormat = Bitmap.CompressFormat.PNG;
                        }

                        // Quality 100 is the highest setting; PNG is lossless and ignores it.
                        resourceBitmap.compress(compressFormat, 100, bufferedOutputStream);
                        success = true;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Caught Exception copying resource image", e);
                } finally {
                    IOUtils.closeQuietly(bufferedOutputStream);

                    // Deleting on failure keeps a partial or empty file from being accepted as
                    // finished by the isFile check on a later run.
                    if (!success) {
                        Log.e(TAG, "Failed to copy resource image.  Deleting");
                        new File(mPath).delete();
                    }
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object o) {
            // Runs on the main thread and marks the path ready only if the file exists.
            mRegisteredImages.get(mPath).ready = new File(mPath).isFile();
            Set<Callback> requests = mRequests.remove(mPath);
            for (Callback callback : requests) {
            }
        }
    }
}
