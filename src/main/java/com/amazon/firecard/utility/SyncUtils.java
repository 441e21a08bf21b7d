package com.amazon.firecard.utility;

import android.content.Context;
import android.support.annotation.Nullable;


import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public final class SyncUtils {

    private static final String TAG = FireLog.getTag(SyncUtils.class);

    /**
     * Returns the hash of the given parameters.
     * @param primaryId the tracking id for identifying the app as used by Firelauncher.
     * @param displayName the application's display name as shown when it is launched, may be null.
     * @param installDate the install date, may be null.
     * @return the hash of the given parameter
     */
    public static int generateHash(final int primaryId, final String displayName, final Long installDate) {
        int hash = Integer.valueOf(primaryId).hashCode();
        hash = hash * 31 + (displayName != null ? displayName.hashCode() : 0);
        hash = hash * 31 + (installDate != null ? installDate.hashCode() : 0);
        return hash;
    }

    /**
     * Loads the sync hash as an array of bytes. Since this come from the file system, it may
     * represent a serialized Integer, in which case the first 4 bytes will be the serialized integer.
     *
     * @return the stored sync hash as an array of bytes.
     * @throws IOException if there is a problem loading the hash.
     */
    @Nullable
    public static byte[] loadSyncHash(@Nullable final Context context) throws IOException {
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        byte[] syncHash = null;
        try {
            if (context == null) {
                throw new IllegalArgumentException("Cannot save sync hash with null Context");
            } else {
                fis = context.openFileInput("sync_hash");
                baos = new ByteArrayOutputStream();
                final byte[] buf = new byte[1024];
                int read;
                while ((read = fis.read(buf)) != -1) {
                    baos.write(buf, 0, read);
                }
                syncHash = baos.toByteArray();
            }
        } finally {
            if (fis != null) {
                fis.close();
            }
            if (baos != null) {
                baos.close();
            }
        }
        return syncHash;
    }

    /**
     * Saves the given sync hash to a file.
     *
     * @param syncHash the stored hash, as an array of bytes, to be saved. That is, if there
     *                 is a serialized integer, it should be the first 4 bytes of this
     *                 parameter.
     * @param preInt the current hash as an Integer if the syncHash parameter is null, otherwise ignored. If both it and
     *               syncHash are null, nothing is done.
     * @throws IOException if there is a problem saving the hash.
     */
    public static void saveSyncHash(final Context context,
                                    @Nullable final byte[] syncHash,
                                    @Nullable final Integer preInt) throws IOException {
        if (syncHash != null || preInt != null) {
            DataOutputStream dos = null;
            try {
                dos = new DataOutputStream(context.openFileOutput("sync_hash", Context.MODE_PRIVATE));
                if (syncHash != null) {
                    dos.write(syncHash);
                } else {
                    // can only get here if preInt is not null, since one of syncHash or preInt is not null
                    dos.writeInt(preInt);
                }
            } finally {
                if (dos != null) {
                    dos.close();
                }
            }
        }
    }
}
