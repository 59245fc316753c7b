/*
 * Stand-in for the Nokia UI API's DeviceControl, which no package registry serves. The emulator
 * has no vibra motor, so a request to vibrate does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
    }
}
