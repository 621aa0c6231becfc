/*
 * Copies a Bluetooth device's address and name into a serializable object, shortening names that
 * start with "Pen".
 */
package com.alvarel.blecore.model;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class DeviceObject implements Serializable {
    public String address;
    public String name;
    public int verMajor;
    public int verMinor;

    public DeviceObject(BluetoothDevice device) {
        name = device.getName();
        address = device.getAddress();
        // Keeps "Pen" plus the name's last six characters, so "PenLong12AB34" becomes "Pen12AB34";
        // a null name is left as is.
        if (name != null && name.startsWith("Pen") && name.length() >= 6) {
            name = "Pen" + name.substring(name.length() - 6, name.length());
        }
    }
}
