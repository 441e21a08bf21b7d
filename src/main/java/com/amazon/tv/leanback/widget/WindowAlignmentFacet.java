/*
 * Holds window alignment settings and turns a target position into a scroll position.
 * getSystemScrollPos first places an alignment key line from the fixed offset and the percentage,
 * then pins to a known content edge when the alignment bits and the target's distance allow it,
 * and otherwise scrolls so the target sits on the key line. The facet itself holds one
 * WindowAlignmentDef in mAlignmentDefs.
 */
package com.amazon.tv.leanback.widget;

public final class WindowAlignmentFacet {

    public static class WindowAlignmentDef {

        public boolean mReversedFlow;
        public int mSize;
        public int mPaddingLow;
        public int mPaddingHigh;
        public int mMinScroll;
        public int mMaxScroll;
        /**
         * Bit 1 allows pinning to the low edge and bit 2 to the high edge, with the roles swapped
         * in reversed flow; 3 enables both.
         */
        public int mWindowAlignment = 3;
        public int mWindowAlignmentOffset = 0;
        /**
         * -1 turns off the percentage term; 50 puts the key line mid-window.
         */
        public float mWindowAlignmentOffsetPercent = 50.0f;
        public float mScrollCenter = -2.1474836E9f;
        /**
         * MIN_VALUE and MAX_VALUE mark an edge as unknown, which turns off pinning to that edge.
         */
        public int mMinEdge = Integer.MIN_VALUE;
        public int mMaxEdge = Integer.MAX_VALUE;

        public final int getSystemScrollPos(int targetPos, boolean withLeftAlignment, boolean withRightAlignment) {
            int alignment;
            // Example: size 1000, paddingLow 50, offset 0 and percent 50 give alignment 0 - 50 +
            // 500 = 450. A negative offset counts back from the far end of the window.
            if (!mReversedFlow) {
                if (mWindowAlignmentOffset >= 0) {
                    alignment = mWindowAlignmentOffset - mPaddingLow;
                } else {
                    alignment = (mSize + mWindowAlignmentOffset) - mPaddingLow;
                }
                if (mWindowAlignmentOffsetPercent != -1.0f) {
                    alignment += (int) ((((float) mSize) * mWindowAlignmentOffsetPercent) / 100.0f);
                }
            } else {
                // Mirrors the forward case: the offset is measured from the high end and the
                // percentage is subtracted.
                if (mWindowAlignmentOffset >= 0) {
                    alignment = (mSize - mWindowAlignmentOffset) - mPaddingLow;
                } else {
                    alignment = (-mWindowAlignmentOffset) - mPaddingLow;
                }
                if (mWindowAlignmentOffsetPercent != -1.0f) {
                    alignment -= (int) ((((float) mSize) * mWindowAlignmentOffsetPercent) / 100.0f);
                }
            }
            // With paddingHigh 50 this is 900, so alignmentToEnd is 900 - 450 = 450.
            int availableSize = (mSize - mPaddingLow) - mPaddingHigh;
            int alignmentToEnd = availableSize - alignment;
            boolean isMinUnknown = this.mMinEdge == Integer.MIN_VALUE;
            boolean isMaxUnknown = this.mMaxEdge == Integer.MAX_VALUE;
            // When both edges are known, both bits are set and the content fits in the window, the
            // target is ignored and the content is pinned to its start edge, or to its end edge in
            // reversed flow.
            if (!(isMinUnknown || isMaxUnknown) && (this.mWindowAlignment & 3) == 3
                    && this.mMaxEdge - this.mMinEdge <= availableSize) {
                int length;
                if (this.mReversedFlow) {
                    length = (this.mMaxEdge - this.mPaddingLow) - availableSize;
                } else {
                    length = this.mMinEdge - this.mPaddingLow;
                }
                return length;
            }
            if (!isMinUnknown) {
                if (!this.mReversedFlow) {
                    if ((this.mWindowAlignment & 1) != 0) {
                        // Pins to the low edge when forced or when the target is near it: minEdge
                        // 0 and target 300 give 300 <= 450, so the result is -50.
                        if (withLeftAlignment || targetPos - this.mMinEdge <= alignment) {
                            return this.mMinEdge - this.mPaddingLow;
                        }
                    }
                } else if ((this.mWindowAlignment & 2) != 0 && (withLeftAlignment || targetPos - this.mMinEdge <= alignment)) {
                    return this.mMinEdge - this.mPaddingLow;
                }
            }
            if (!isMaxUnknown) {
                if (!this.mReversedFlow) {
                    // With maxEdge 5000 and target 4700, 300 <= 450, so the result is 5000 - 50 -
                    // 900 = 4050.
                    if ((this.mWindowAlignment & 2) != 0 && (withRightAlignment || this.mMaxEdge - targetPos <= alignmentToEnd)) {
                        return (this.mMaxEdge - this.mPaddingLow) - availableSize;
                    }
                } else if ((this.mWindowAlignment & 1) != 0 && (withRightAlignment || this.mMaxEdge - targetPos <= alignmentToEnd)) {
                    return (this.mMaxEdge - this.mPaddingLow) - availableSize;
                }
            }
            // Otherwise the target lands on the key line: target 2000 gives 2000 - 450 - 50 =
            // 1500.
            return (targetPos - alignment) - this.mPaddingLow;
        }

        @Override
        public final String toString() {
            return "center: " + this.mScrollCenter + " min:" + this.mMinEdge + " max:" + this.mMaxEdge;
        }
    }
    public final WindowAlignmentDef[] mAlignmentDefs;

    public WindowAlignmentFacet() {
        // The array holds a single alignment definition at index 0.
        WindowAlignmentDef[] mainAxis = new WindowAlignmentDef[1];
        WindowAlignmentDef alignmentDef = new WindowAlignmentDef();
        mainAxis[0] = alignmentDef;
        this.mAlignmentDefs = mainAxis;
    }
}
