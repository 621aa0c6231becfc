package com.alvarel.blecore.services;

/**
 * The pen service over Bluetooth LE.
 */
public class BLECoreService extends PenBaseService {

    @Override
    public String getServiceName() {
        return "BLECoreService";
    }
}
