package com.amazon.whad.api;

import amazon.speech.audio.AudioStream;
import amazon.speech.audio.IAudioStream;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableIAudioStream
        implements  Parcelable {

    public static final Parcelable.Creator<ParcelableIAudioStream> CREATOR
            = new Parcelable.Creator<ParcelableIAudioStream>() {
        public ParcelableIAudioStream createFromParcel(final Parcel in) {
            return new ParcelableIAudioStream(in);
        }

        public ParcelableIAudioStream[] newArray(final int size) {
            return new ParcelableIAudioStream[size];
        }
    };

    // Reads the stream as a parcelable IAudioStream; if that fails,
    // the parcel is rewound and read as a plain AudioStream.
    protected ParcelableIAudioStream(Parcel in)
    {
        IAudioStream audioStream;
        // Saved so the fallback can rewind to the same offset instead of reading past the failed
        // attempt.
        int currentPos = in.dataPosition();
        try {
            // Any exception here switches to the fallback, including a ClassCastException from
            // this cast.
            audioStream = (IAudioStream) in.readParcelable(IAudioStream.class.getClassLoader());
        } catch (Exception e){
            // must be an AudioStream, revert cursor position and grab that one instead
            in.setDataPosition(currentPos);
            audioStream = AudioStream.CREATOR.createFromParcel(in);
        }
        mAudioStream = audioStream;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the class name ahead of the data, which readParcelable in the constructor relies
        // on.
        dest.writeParcelable( mAudioStream, flags );
    }

    private final IAudioStream mAudioStream;
}
