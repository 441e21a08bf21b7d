package com.amazon.weblab.mobile.model;

import com.amazon.weblab.mobile.model.flatbuffer.Assignment;

/**
 * A treatment assignment read back from the flatbuffer cache file.
 */
public final class FlatBufferTreatmentAssignment extends TreatmentAssignment {

    public FlatBufferTreatmentAssignment(final Assignment assignment) {
        super(assignment.weblab(), assignment.treatment(), assignment.version(), 0L, 0L,
                assignment.canTrigger(), assignment.keepInCacheDateInMillis());
        mLocked = assignment.isLocked();
    }
}
