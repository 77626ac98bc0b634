// Stand-in for com.otaliastudios:cameraview 1.x (CameraView): not served here (only 2.x, another API).
// A camera device of its own: it opens while its lifecycle owner is resumed and the CAMERA
// permission is held, shows a plain frame, focuses where it is tapped, reports the angle the
// device is held at, and takes a picture as the JPEG of its plain frame.
package com.otaliastudios.cameraview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraView extends FrameLayout {

    /** Size of the frames the device delivers (landscape, 16:9). */
    static final int FRAME_WIDTH = 1280;
    static final int FRAME_HEIGHT = 720;
    /** The plain frame the device sees. */
    static final int FRAME_COLOR = 0xFF7F8C8D;
    private static final int CLOSED_COLOR = Color.BLACK;
    /** How long a focus takes after a tap. */
    private static final long FOCUS_DURATION_MS = 300L;

    private final List<CameraListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final OrientationEventListener orientationListener;
    private Lifecycle lifecycle;
    private boolean opened;
    private int deviceOrientation = -1;
    private int displayOffset;

    private final LifecycleEventObserver lifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            switch (event) {
                case ON_RESUME:
                    start();
                    break;
                case ON_PAUSE:
                    stop();
                    break;
                case ON_DESTROY:
                    destroy();
                    break;
                default:
                    break;
            }
        }
    };

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(CLOSED_COLOR);
        orientationListener = new OrientationEventListener(context.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                int angle;
                if (orientation == ORIENTATION_UNKNOWN) {
                    angle = deviceOrientation != -1 ? deviceOrientation : 0;
                } else if (orientation >= 315 || orientation < 45) {
                    angle = 0;
                } else if (orientation < 135) {
                    angle = 90;
                } else if (orientation < 225) {
                    angle = 180;
                } else {
                    angle = 270;
                }
                if (angle != deviceOrientation) {
                    deviceOrientation = angle;
                    dispatchOrientation((deviceOrientation + displayOffset) % 360);
                }
            }
        };
    }

    /**
     * Opens the camera when the owner resumes, closes it when it pauses and releases it when it
     * is destroyed.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        if (lifecycle != null) lifecycle.removeObserver(lifecycleObserver);
        lifecycle = owner.getLifecycle();
        lifecycle.addObserver(lifecycleObserver);
    }

    public void addCameraListener(CameraListener cameraListener) {
        if (cameraListener != null) listeners.add(cameraListener);
    }

    /**
     * Opens the device. Without the CAMERA permission it stays closed.
     */
    public void start() {
        if (opened) return;
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        opened = true;
        displayOffset = readDisplayOffset();
        deviceOrientation = -1;
        setBackgroundColor(FRAME_COLOR);
        orientationListener.enable();
    }

    public boolean isStarted() {
        return opened;
    }

    public void stop() {
        if (!opened) return;
        opened = false;
        orientationListener.disable();
        setBackgroundColor(CLOSED_COLOR);
    }

    public void destroy() {
        stop();
        listeners.clear();
        uiHandler.removeCallbacksAndMessages(null);
        if (lifecycle != null) lifecycle.removeObserver(lifecycleObserver);
        lifecycle = null;
    }

    /**
     * Takes a picture: the device's frame as JPEG, handed to onPictureTaken on the UI thread.
     * Ignored while the camera is closed.
     */
    public void capturePicture() {
        if (!opened) return;
        Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        final boolean encoded = frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        final byte[] jpeg = out.toByteArray();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : listeners) {
                    if (encoded) {
                        listener.onPictureTaken(jpeg);
                    } else {
                        listener.onCameraError(new CameraException("JPEG encoding of the frame failed"));
                    }
                }
            }
        });
    }

    /**
     * A tap focuses at the touched point; the focus ends a moment later.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!opened) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            final PointF point = new PointF(event.getX(), event.getY());
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!opened) return;
                    for (CameraListener listener : listeners) {
                        listener.onFocusEnd(true, point);
                    }
                }
            }, FOCUS_DURATION_MS);
        }
        return true;
    }

    private void dispatchOrientation(final int orientation) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : listeners) {
                    listener.onOrientationChanged(orientation);
                }
            }
        });
    }

    private int readDisplayOffset() {
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (manager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
