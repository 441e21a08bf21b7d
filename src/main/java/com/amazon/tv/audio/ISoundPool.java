/*
 * Empty marker type, implemented by SoundPoolDelegate, which callers cast it back to in order to
 * reach the pool.
 */
package com.amazon.tv.audio;

public interface ISoundPool {
}
