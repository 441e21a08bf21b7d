/*
 * Stand-in for the voice service audio library (amazon.speech.audio): an audio stream carried as
 * a file descriptor (the read end of a pipe or a file), parcelled with its descriptor.
 */
package amazon.speech.audio;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

public class AudioStream implements IAudioStream {
    public final ParcelFileDescriptor mDescriptor;

    public AudioStream(ParcelFileDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    public static final Parcelable.Creator<AudioStream> CREATOR = new Parcelable.Creator<AudioStream>() {
        @Override
        public AudioStream createFromParcel(Parcel in) {
            ParcelFileDescriptor descriptor = in.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(in) : null;
            return new AudioStream(descriptor);
        }

        @Override
        public AudioStream[] newArray(int size) {
            return new AudioStream[size];
        }
    };

    @Override
    public int describeContents() {
        return mDescriptor != null ? CONTENTS_FILE_DESCRIPTOR : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mDescriptor == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            mDescriptor.writeToParcel(dest, flags);
        }
    }
}
