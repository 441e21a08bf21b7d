/*
 * Stand-in for the voice service audio library (amazon.speech.audio): an audio stream that can be
 * passed between processes.
 */
package amazon.speech.audio;

import android.os.Parcelable;

public interface IAudioStream extends Parcelable {
}
