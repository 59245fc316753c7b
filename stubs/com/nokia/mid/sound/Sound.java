/*
 * Stand-in for the Nokia UI API's Sound, which no package registry serves. It plays nothing
 * audible; it keeps the state that the game reads back.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int SOUND_UNINITIALIZED = 3;

    private int state;

    public Sound(byte[] data, int type) {
        state = data == null ? SOUND_UNINITIALIZED : SOUND_STOPPED;
    }

    public void play(int loop) {
        if (state != SOUND_UNINITIALIZED) {
            state = SOUND_PLAYING;
        }
    }

    public void stop() {
        if (state == SOUND_PLAYING) {
            state = SOUND_STOPPED;
        }
    }

    public void release() {
        state = SOUND_UNINITIALIZED;
    }

    public int getState() {
        return state;
    }
}
