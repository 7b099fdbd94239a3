/*
 * Stand-in for the Nokia UI API's Sound, which no package registry serves. The phone's tone
 * player is a device and is not rebuilt: this one plays nothing. play writes one line with the
 * tone's byte count to standard output, and a played tone is over at once, so getState always
 * answers the stopped state 1 (0 is playing).
 */
package com.nokia.mid.sound;

public class Sound {
    private byte[] data;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
    }

    public int getState() {
        return 1;
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
        System.out.println("Sound: play " + data.length + " bytes");
    }

    public void stop() {
    }

    public void release() {
    }
}
