/*
 * Finds, once at construction, the first camera that reports a flash and keeps its id, and the two
 * public methods then switch that camera's torch through CameraManager.setTorchMode. When there is
 * no such camera, when listing cameras fails, or below API 23, the id stays null and both methods
 * do nothing. Callers therefore need no checks of their own.
 */
package com.jaltedor;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * Switches the torch of the first camera that has a flash. Nothing happens where there is none, or
 * below API 23.
 */
public class FlashlightProvider {

    private CameraManager cameraManager;
    /**
     * Null until the constructor finds a camera with a flash. It stays null below API 23 and when
     * the camera lookup throws.
     */
    private String cameraId;

    public FlashlightProvider(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // Boolean.TRUE.equals counts a missing key (null) as no flash, where unboxing it
                // would throw.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void turnFlashlightOn() {
        setTorchMode(true);
    }

    public void turnFlashlightOff() {
        setTorchMode(false);
    }

    private void setTorchMode(boolean enabled) {
        // Testing cameraId alone is enough, because it is only set after cameraManager has been
        // obtained.
        if (cameraId != null) {
            try {
                cameraManager.setTorchMode(cameraId, enabled);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
