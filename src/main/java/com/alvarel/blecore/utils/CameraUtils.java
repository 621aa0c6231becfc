/*
 * Checks the device cameras through the legacy android.hardware.Camera API for one facing the
 * front.
 */
package com.alvarel.blecore.utils;

import android.hardware.Camera;

public class CameraUtils {

    // 有前置摄像头时返回1，否则返回-1
    public static int findFrontCameraId() {
        int cameraId = -1;
        // Search for the front facing camera
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            // Each index from 0 to getNumberOfCameras() - 1 is queried into the reused info
            // object, and the first front-facing camera ends the search.
            android.hardware.Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = 1;
                break;
            }
        }
        return cameraId;
    }
}
