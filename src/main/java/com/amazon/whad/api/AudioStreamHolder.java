/*
 * Wraps an IAudioStream and an optional map of multi-valued headers so they can pass through a
 * Parcel. writeToParcel and the Parcel constructor must keep the same layout: a leading int, then
 * the stream, then a header count, then each header name followed by its value list.
 */
package com.amazon.whad.api;

import amazon.speech.audio.IAudioStream;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AudioStreamHolder implements Parcelable {
    private final IAudioStream mAudioStream;
    private Map<String, List<String>> mHeaders;
    public static final Parcelable.Creator<AudioStreamHolder> CREATOR = new Parcelable.Creator<AudioStreamHolder>() {
        public AudioStreamHolder createFromParcel(Parcel parcel) {
            return new AudioStreamHolder(parcel);
        }

        public AudioStreamHolder[] newArray(int i) {
            return new AudioStreamHolder[i];
        }
    };

    protected AudioStreamHolder(Parcel parcel) {
        // Discards the leading int that writeToParcel always writes as 0, so the read position
        // stays aligned with the stream that follows.
        parcel.readInt();
        this.mAudioStream = (IAudioStream) parcel.readParcelable(IAudioStream.class.getClassLoader());
        int readInt = parcel.readInt();
        // With a count of zero or less, mHeaders stays null. A holder written with an empty map
        // therefore comes back with null headers, not an empty map.
        if (readInt > 0) {
            this.mHeaders = new HashMap();
            for (int i = 0; i < readInt; i++) {
                ArrayList arrayList = new ArrayList();
                // Puts the list into the map before filling it. readStringList then fills that
                // same list object, so the map entry ends up holding the values.
                this.mHeaders.put(parcel.readString(), arrayList);
                parcel.readStringList(arrayList);
            }
        }
    }

    public void writeToParcel(Parcel parcel, int i) {
        int headerCount = 0;
        parcel.writeInt(0);
        parcel.writeParcelable(this.mAudioStream, i);
        // A null map is written as a count of 0, which matches the reader's null case.
        if (this.mHeaders != null) {
            headerCount = this.mHeaders.size();
        }
        parcel.writeInt(headerCount);
        if (headerCount > 0) {
            for (Map.Entry entry : this.mHeaders.entrySet()) {
                parcel.writeString((String) entry.getKey());
                parcel.writeStringList((List) entry.getValue());
            }
        }
    }

    public int describeContents() {
        return 0;
    }
}
