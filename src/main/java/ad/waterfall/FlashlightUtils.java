/*
 * Switches the device torch on and off through static state: below Android M it sets the flash
 * mode on a legacy Camera kept open between calls, and from M on it calls
 * CameraManager.setTorchMode for camera id "0". turnOn and turnOff both check hasFlash first, show
 * a toast when the device reports no flash, record the new state in torchOn and cancel offTimer
 * unless the call comes from that timer.
 */
package ad.waterfall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.liquid.box.BaseApplication;

/**
 * Static torch control; appContext is the application's context, which hasFlash and the camera2
 * path read.
 */
public class FlashlightUtils {

    /**
     * Last state requested through setTorch or clearTorch and returned by isTorchOn; it is set
     * before the hardware call and never read back from the device.
     */
    private static boolean torchOn;
    private static Camera camera;
    private static CameraManager cameraManager;
    private static Context appContext = BaseApplication.getContext();
    private static CountDownTimer offTimer = null;

    public static boolean isTorchOn() {
        return torchOn;
    }



    public static void turnOn() {
        setTorch(false);
    }

    public static void turnOff() {
        clearTorch(false);
    }

    private static void setTorch(boolean fromTimer) {
        // A manual call cancels any pending auto-off countdown; fromTimer set to true skips this
        // so a call made by the timer does not cancel that timer.
        if (!fromTimer && offTimer != null) {
            offTimer.cancel();
        }
        if (hasFlash()) {
            torchOn = true;
            // Below M the legacy Camera API holds the camera open while the torch is on; it is
            // released when the torch is turned off.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                turnOnLegacy();
            } else {
                turnOnCamera2();
            }
        } else {
            Toast.makeText(appContext, "该设备没有闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    private static void clearTorch(boolean fromTimer) {
        if (!fromTimer && offTimer != null) {
            offTimer.cancel();
        }
        if (hasFlash()) {
            torchOn = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                turnOffLegacy();
            } else {
                turnOffCamera2();
            }
        } else {
            Toast.makeText(appContext, "该设备没有闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    private static void turnOnLegacy() {
        // Opened once and reused, so repeated turnOn calls do not open the camera again.
        if (camera == null) {
            camera = Camera.open();
        }
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(p);
    }

    private static void turnOnCamera2() {
        try {
            if (cameraManager == null) {
                // Looked up from the application context on first use and cached for later calls.
                cameraManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
            }
            cameraManager.setTorchMode("0", true);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private static void turnOffLegacy() {
        // If the torch was never turned on here, the camera is opened only to set FLASH_MODE_OFF
        // and then released; the field is nulled so the next turnOn opens a fresh one.
        if (camera == null) {
            camera = Camera.open();
        }
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(p);
        camera.release();
        camera = null;
    }

    private static void turnOffCamera2() {
        try {
            if (cameraManager == null) {
                cameraManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
            }
            cameraManager.setTorchMode("0", false);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public static Boolean hasFlash() {
        return appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
