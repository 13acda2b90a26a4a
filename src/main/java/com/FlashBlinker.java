package com;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the camera torch on and off, each phase lasting the stored flash frequency x 50 ms.
 * The torch is driven through CameraManager.setTorchMode, which exists from Android M.
 */
public class FlashBlinker {
    /**
     * toggle runs on the main thread. torchOn is touched only there as long as start and stop are
     * called there too.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraManager cameraManager;
    private String cameraId;
    private long period;
    private boolean torchOn;
    private final Runnable toggle = new Runnable() {
        @Override
        public void run() {
            setTorch(!torchOn);
            // Each run flips the torch and reschedules itself, so on and off each last one period.
            // For example, 10 gives 500 ms on and 500 ms off.
            handler.postDelayed(this, period);
        }
    };

    public FlashBlinker(Context context) {
        // Below M, cameraManager and cameraId stay null, so start never posts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // The first camera that has a flash unit is used.
            for (String id : cameraManager.getCameraIdList()) {
                Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            // Without a flash camera, start does nothing.
            cameraId = null;
        }
    }

    /** Starts blinking at the frequency stored in the settings. */
    public void start(Context context) {
        // Stopping first keeps a second start from posting toggle twice.
        stop();
        period = new CountryCodeProvider(context).getFlashFrequency() * 50L;
        // A period of 0 would repost with no delay, so only a positive period starts blinking.
        if (cameraId != null && period > 0) {
            handler.post(toggle);
        }
    }

    /** Stops blinking and leaves the torch off. */
    public void stop() {
        handler.removeCallbacks(toggle);
        // The torch is switched off only if this class turned it on.
        if (torchOn) {
            setTorch(false);
        }
    }


    private void setTorch(boolean on) {
        // torchOn flips even if the call fails, so the next phase tries the opposite state.
        torchOn = on;
        try {
            cameraManager.setTorchMode(cameraId, on);
        } catch (CameraAccessException e) {
            // The camera is busy (for example in another app): this phase is skipped.
        }
    }
}
