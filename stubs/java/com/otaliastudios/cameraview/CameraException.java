// Stand-in for com.otaliastudios:cameraview 1.x (CameraException): not served here (only 2.x, another API).
package com.otaliastudios.cameraview;

/**
 * An error of the camera device, passed to CameraListener.onCameraError.
 */
public class CameraException extends RuntimeException {

    CameraException(Throwable cause) {
        super(cause);
    }

    CameraException(String message) {
        super(message);
    }
}
