/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves: it has no lights to set,
 * so it prints the light number and level on standard output.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
        // Only prints; the real call sets the device light.
        System.out.println("DeviceControl.setLights(" + num + ", " + level + ")");
    }
}
