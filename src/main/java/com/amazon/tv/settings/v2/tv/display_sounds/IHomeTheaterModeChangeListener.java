package com.amazon.tv.settings.v2.tv.display_sounds;

/**
 * Defines contract for listening for changes in HomeTheater mode set.
 */
public interface IHomeTheaterModeChangeListener {

    /**
     * Notifies when HomeTheater mode state is changed.
     *
     * @param isHomeTheaterTuple HomeTheater mode state changed
     */
    void onHomeTheaterModeChange(boolean isHomeTheaterTuple);
}
