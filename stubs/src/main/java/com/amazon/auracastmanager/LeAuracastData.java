// Stand-in for com.amazon.auracastmanager.LeAuracastData (the LE Audio broadcast service SDK, absent here):
// a broadcast's name, passcode, audio quality (0 standard, 1 high), encryption and id.
package com.amazon.auracastmanager;

public class LeAuracastData {
    /** Id of a broadcast the service has not started. */
    public static final int INVALID_ID = -1;

    private final String mAuracastName;
    private final String mAuracastCode;
    private final int mAudioQuality;
    private final boolean mStreamEncrypted;
    private final int mAuracastId;

    public LeAuracastData(String auracastName, String auracastCode, int audioQuality, boolean streamEncrypted) {
        this(auracastName, auracastCode, audioQuality, streamEncrypted, INVALID_ID);
    }

    LeAuracastData(String auracastName, String auracastCode, int audioQuality, boolean streamEncrypted, int id) {
        mAuracastName = auracastName;
        mAuracastCode = auracastCode;
        mAudioQuality = audioQuality;
        mStreamEncrypted = streamEncrypted;
        mAuracastId = id;
    }

    LeAuracastData withId(int id) {
        return new LeAuracastData(mAuracastName, mAuracastCode, mAudioQuality, mStreamEncrypted, id);
    }

    public String getAuracastName() {
        return mAuracastName;
    }

    public String getAuracastCode() {
        return mAuracastCode;
    }

    public int getAudioQuality() {
        return mAudioQuality;
    }

    public boolean isStreamEncrypted() {
        return mStreamEncrypted;
    }

    public int getAuracastId() {
        return mAuracastId;
    }

    @Override
    public String toString() {
        return "LeAuracastData{id=" + mAuracastId + ", name=" + mAuracastName + ", quality=" + mAudioQuality
                + ", encrypted=" + mStreamEncrypted + "}";
    }
}
