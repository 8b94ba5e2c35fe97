package com.nornevik.utills;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Watches how the device is held, from the sensors, and tells its listener each time that changes
 * between the four screen orientations, even where the screen itself is locked to portrait (the
 * detail screens open the full-screen price chart when the phone is turned sideways, and the chart
 * closes when it is turned back). The sensor's angle (degrees the device is turned clockwise from
 * upright) maps as: 60-140 reversed landscape, 141-219 reversed portrait, 220-300 landscape,
 * everything else portrait.
 */
public class OrientationManager extends OrientationEventListener {

    public enum ScreenOrientation {
        REVERSED_LANDSCAPE, LANDSCAPE, PORTRAIT, REVERSED_PORTRAIT
    }

    private final OrientationListener listener;
    /**
     * Null until the first known reading, so that reading always reaches the listener, portrait
     * included.
     */
    private ScreenOrientation screenOrientation;

    public OrientationManager(Context context, int rate, OrientationListener listener) {
        // rate is a SensorManager delay constant. Nothing is heard until enable() is called, and
        // disable() must be called to stop the sensor.
        super(context, rate);
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            // Flat on a table: no way to tell, so keep the last one
            return;
        }
        ScreenOrientation newOrientation;
        // Edges: 60 and 140 are reversed landscape, 220 and 300 are landscape, and 301-359 and
        // 0-59 are portrait.
        if (orientation >= 60 && orientation <= 140) {
            newOrientation = ScreenOrientation.REVERSED_LANDSCAPE;
        } else if (orientation > 140 && orientation < 220) {
            newOrientation = ScreenOrientation.REVERSED_PORTRAIT;
        } else if (orientation >= 220 && orientation <= 300) {
            newOrientation = ScreenOrientation.LANDSCAPE;
        } else {
            newOrientation = ScreenOrientation.PORTRAIT;
        }
        // Only a change of orientation is reported; readings within the same range are dropped.
        if (newOrientation != screenOrientation) {
            screenOrientation = newOrientation;
            if (listener != null) {
                listener.onOrientationChange(newOrientation);
            }
        }
    }

    public interface OrientationListener {
        void onOrientationChange(ScreenOrientation screenOrientation);
    }
}
