/*
 * Replaces the JSON format of FileStorage with a FlatBuffers one while keeping its file path,
 * directory checks and write-then-rename step. writeBackup creates every string and Assignment
 * table first, then the vector and the root Assignments table, and writes the finished bytes.
 * loadStorageEntityFromFlatBuffers reads the whole file back and rebuilds the app version, session
 * info and assignment map. For each assignment only the weblab, treatment, version, the two flags
 * and the keep-in-cache time are written.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.identity.auth.device.AppSessionConfig;
import com.amazon.weblab.mobile.model.FlatBufferTreatmentAssignment;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.model.flatbuffer.Assignment;
import com.amazon.weblab.mobile.model.flatbuffer.Assignments;
import com.google.flatbuffers.FlatBufferBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores the data from the cached treatment assignments in local FlatBuffer storage.
 */
public final class FlatBufferStorage extends FileStorage {

    /**
     * Creates a file storage.
     *
     * @param directory is the directory path on device disk
     *        where the application can save its backup file. Can not be
     *        {@code null} nor empty.
     * @param backupFileName is the backup's file name.
     */
    public FlatBufferStorage(String directory, String backupFileName) {
        super(directory, backupFileName);
    }

    public final AppSessionConfig loadStorageEntityFromFlatBuffers() throws IOException {
        String appVersion;
        SessionInfo sessionInfo;
        HashMap<String, TreatmentAssignment> treatmentAssignments = new HashMap<String, TreatmentAssignment>();

        try (RandomAccessFile fileReader = new RandomAccessFile(mFile, "r"); FileChannel channel = fileReader.getChannel()) {
            // The whole file goes into one heap buffer; flip then sets the limit to the bytes read
            // and the position to 0, so the root offset is read from the start. The cast to Buffer
            // keeps the call working on Java 8, where flip is declared only on Buffer.
            ByteBuffer byteBuffer = ByteBuffer.allocate((int) (channel.size())); //Can not exceed 2^31 - 1 bytes
            channel.read(byteBuffer);
            ((Buffer) byteBuffer).flip();
            Assignments assignments = Assignments.getRootAsAssignments(byteBuffer);

            for (int i=0; i< assignments.assignmentsLength(); i++) {
                Assignment assignment = assignments.assignments(i);
                // Each entry gets a fresh Assignment view, and an entry with the same weblab
                // overwrites an earlier one in the map.
                TreatmentAssignment treatmentAssignment = new FlatBufferTreatmentAssignment(assignment);
                treatmentAssignments.put(assignment.weblab(), treatmentAssignment);
            }

            // A SessionInfo is always built, even when both strings are absent and read as null.
            sessionInfo =
                    new SessionInfo(
                            assignments.sessionId(),
                            assignments.marketId()
                    );

            appVersion = assignments.key();
         }

        return new AppSessionConfig(appVersion, sessionInfo, treatmentAssignments);
    }

    @Override
    public final AppSessionConfig readBackup() throws IOException, RuntimeException {
        if (!mFile.exists()) {
            throw new IOException();
        }

        AppSessionConfig storageEntity;
        try {
            storageEntity = loadStorageEntityFromFlatBuffers();
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("Error while reading data in flatbuffer format");
        }

        return storageEntity;
    }

    @Override
    public final void writeBackup(AppSessionConfig storageEntity) throws IOException, RuntimeException {

        // An initial size of 0 works because the builder grows its buffer as data is added.
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        Map<String, TreatmentAssignment> treatmentAssignmentMap = (Map<String, TreatmentAssignment>) storageEntity.name;
        int[] assignments = new int[treatmentAssignmentMap.size()];
        treatmentAssignmentMap.entrySet().iterator();

        int index = 0;

        for (TreatmentAssignment value : treatmentAssignmentMap.values()) {

            // Strings must exist before their table is started, so they are created here, ahead of
            // createAssignment.
            int weblab = builder.createString(value.mWeblab);
            int version = builder.createString(value.getVersion());
            int treatment = builder.createString(value.getTreatment());

            int assignment =
                    Assignment.createAssignment(
                            builder,
                            weblab,
                            treatment,
                            version,
                            value.canTrigger(),
                            value.isLocked(),
                            value.getKeepInCacheDateInMillis());

            assignments[index] = assignment;
            index++;
        }

        // The root's strings and vector likewise come before startAssignments. key holds the app
        // version, namespace the SessionInfo and name the assignment map.
        int key = builder.createString(storageEntity.key);
        SessionInfo sessionInfo = (SessionInfo) storageEntity.namespace;
        int sessionId = builder.createString(sessionInfo.mSessionId);
        int marketId = builder.createString(sessionInfo.mMarketplaceId);
        // An empty map gives an empty vector, which reads back as an assignmentsLength() of 0.
        int assignmentsVector = Assignments.createAssignmentsVector(builder, assignments);

        Assignments.startAssignments(builder);
        Assignments.addAssignments(builder, assignmentsVector);
        Assignments.addMarketId(builder, marketId);
        Assignments.addSessionId(builder, sessionId);
        Assignments.addKey(builder, key);
        int backupFile = Assignments.endAssignments(builder);
        Assignments.finishAssignmentsBuffer(builder, backupFile);

        // The builder fills its buffer from the end, so the buffer's position marks where the
        // finished bytes begin, and the write takes only those bytes.
        ByteBuffer byteBuffer = builder.dataBuffer();

        // Here the temporary name uses the current time in milliseconds.
        File tmpFile = new File(mDirectory, mFile.getName() + System.currentTimeMillis() + ".tmp");

        try (FileChannel channel = new FileOutputStream(tmpFile).getChannel()) {
            channel.write(byteBuffer);
            if (!tmpFile.renameTo(mFile)) {
                throw new IOException("Cannot rename the temporary file to backup file.");
            }
        } finally {
            // A successful rename leaves no temporary file, so this only removes one left behind
            // by a failed write or rename.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }

    }
}
