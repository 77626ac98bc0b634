// Stand-in for com.otaliastudios:cameraview 1.x (CameraListener): not served here (only 2.x, another API).
package com.otaliastudios.cameraview;

import android.graphics.PointF;

/**
 * Callbacks of a CameraView, all called on the UI thread.
 */
public abstract class CameraListener {

    /**
     * An error happened on the camera device.
     */
    public void onCameraError(CameraException exception) {
    }

    /**
     * A picture was taken: the JPEG bytes of the frame.
     */
    public void onPictureTaken(byte[] jpeg) {
    }

    /**
     * The device was turned: the angle (0, 90, 180 or 270) the device is held at, plus the
     * rotation of the display.
     */
    public void onOrientationChanged(int orientation) {
    }

    /**
     * A focus started by a tap ended.
     */
    public void onFocusEnd(boolean successful, PointF point) {
    }
}
