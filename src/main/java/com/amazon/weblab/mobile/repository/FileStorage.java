/*
 * Keeps an AppSessionConfig as a UTF-8 JSON file in an existing, readable and writable directory.
 * readBackup loads the whole file, hands the text to FileStorageJSONParser and rebuilds the app
 * version, session info and assignment map, any of which comes back null when its key is missing.
 * writeBackup goes the other way and requires all three, then writeBackupFile writes a temporary
 * file beside the target and renames it over the backup. JSON errors in either direction surface
 * as RuntimeException, and a missing or empty file as IOException.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.identity.auth.device.AppSessionConfig;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the data from the cached treatment assignments in local storage.
 */
public class FileStorage implements IStorage {

    /** Charset used by the file storage */
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8"); //$NON-NLS-1$

    /**
     * The backup path; FlatBufferStorage reads and writes the same field.
     */
    public final File mFile;
    /**
     * Temporary files are created here, so the rename stays within one directory.
     */
    public final File mDirectory;

    /**
     * Creates a file storage.
     *
     * @param directory is the directory path on device disk
     *        where the application can save its backup file. Can not be
     *        {@code null} nor empty.
     * @param fileName is the backup's file name.
     */
    public FileStorage(final String directory, final String fileName) {
        if (directory == null || directory.isEmpty()) {
            throw new IllegalArgumentException("directory cannot be null or empty");
        }
        if (fileName == null || fileName.isEmpty()) {
            throw new IllegalArgumentException("directory cannot be null or empty");
        }

        // Only the directory is checked at construction; the backup file need not exist yet.
        mDirectory = new File(directory);
        if (!mDirectory.exists()) {
            throw new IllegalArgumentException("Directory " + directory + " doesn't exist");
        }
        if (!mDirectory.isDirectory()) {
            throw new IllegalArgumentException(directory + " is not a directory");
        }
        if (!mDirectory.canRead() || !mDirectory.canWrite()) {
            throw new IllegalArgumentException("Application needs a read and write access to " + directory);
        }
        mFile = new File(directory, fileName);
    }

    /**
     * Loads storage entity from on-disk file.
     */
    @Override
    public AppSessionConfig readBackup() throws IOException, RuntimeException {
        // A missing file gives a bare IOException, the same as an empty file below, so callers
        // cannot tell the two apart by type.
        if (!mFile.exists()) {
            throw new IOException();
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BufferedInputStream is = null;
        String content;
        try {
            is = new BufferedInputStream(new FileInputStream(mFile));
            final byte[] buffer = new byte[8192];
            int byteRead;
            while ((byteRead = is.read(buffer, 0, buffer.length)) != -1) {
                // Bytes are collected first and decoded once, so a multi-byte UTF-8 character
                // split across an 8192 byte boundary is rejoined correctly.
                bytes.write(buffer, 0, byteRead);
            }
            content = new String(bytes.toByteArray(), UTF8_CHARSET);

        } finally {
            // Closing in finally releases the file handle even when a read throws.
            if (is != null) {
                is.close();
            }
        }
        // An empty file decodes to an empty string and is rejected here, before JSON parsing.
        if (content == null || content.isEmpty()) {
            throw new IOException();
        }
        try {
            final FileStorageJSONParser jsonParser = new FileStorageJSONParser(content);
            final JSONObject root = jsonParser.mRoot;
            final SessionInfo sessionInfo;
            // Session info is optional on read, but when present both strings are required, and
            // getString throws JSONException if either is missing.
            if (!root.has(FileStorageJSONParser.SESSION_INFO)) {
                sessionInfo = null;
            } else {
                final JSONObject sessionInfoJson = root.getJSONObject(FileStorageJSONParser.SESSION_INFO);
                sessionInfo = new SessionInfo(sessionInfoJson.getString(FileStorageJSONParser.SESSION_ID),
                        sessionInfoJson.getString(FileStorageJSONParser.MARKETPLACE_ID));
            }
            // Null when the file has no treatment_assignments key; the parser replaces a missing
            // or zero keep-in-cache time with the current time.
            final HashMap<String, TreatmentAssignment> treatmentAssignments = jsonParser.getTreatmentAssignments();
            final String appVersion = root.has(FileStorageJSONParser.APP_VERSION)
                    ? root.getString(FileStorageJSONParser.APP_VERSION) : null;

            return new AppSessionConfig(appVersion, sessionInfo, treatmentAssignments);
        } catch (JSONException e) {
            // Wrapping as unchecked keeps a corrupt file distinct from an I/O failure.
            throw new RuntimeException("Stored data is in an unexpected format or it is corrupted", e);
        }
    }

    /**
     * Persists the storage entity to an on-disk file.
     */
    @Override
    public void writeBackup(final AppSessionConfig storageEntity) throws IOException, RuntimeException {
        try {
            final FileStorageJSONParser jsonParser = new FileStorageJSONParser();

            // The field named key carries the app version, namespace the SessionInfo and name the
            // assignment map; the casts throw ClassCastException on any other types.
            final String appVersion = storageEntity.key;
            if (appVersion == null || appVersion.isEmpty()) {
                throw new IllegalArgumentException("appVersion cannot be null nor empty");
            }
            jsonParser.mRoot.put(FileStorageJSONParser.APP_VERSION, appVersion);
            // A null session info or an empty map throws IllegalArgumentException, which is not
            // caught here.
            jsonParser.putSessionInfo((SessionInfo) storageEntity.namespace);
            jsonParser.putTreatmentAssignments(((Map<String, TreatmentAssignment>) storageEntity.name).values());
            
            writeBackupFile(jsonParser.toString());
        } catch (JSONException e) {
            throw new RuntimeException("Data could not be parsed into a JSON String", e);
        }
    }

    /**
     * Performs persistence into a temporary file and then rename it to the original backup file
     */
    public final void writeBackupFile(String entitiesJson) throws IOException {
        OutputStream os = null;
        // The temporary name appends the hash of the current time to the backup name, e.g.
        // backup.json123456.tmp.
        final File tmpFile = new File(mDirectory, mFile.getName() + Calendar.getInstance().getTime().hashCode() + ".tmp");
        try {
            final FileOutputStream fos = new FileOutputStream(tmpFile);
            os = new BufferedOutputStream(fos);
            os.write(entitiesJson.getBytes(UTF8_CHARSET));
            // Flushing before the rename pushes the buffered bytes into the file first; if the
            // write or rename fails, mFile keeps its previous content.
            os.flush();
            if (!tmpFile.renameTo(mFile)) {
                throw new IOException("Cannot rename the temporary file to backup file.");
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } finally {
                // After a successful rename the temporary file no longer exists, so this delete
                // only runs after a failure.
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
        }
    }
}
