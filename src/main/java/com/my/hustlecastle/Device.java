/*
 * Static helpers that report device facts and act on hardware for the game: emulator and PC
 * detection, locale, storage and memory figures, vibration, clipboard and Unity synchronization
 * timeouts. Most of them reach system services through UnityPlayer.currentActivity and swallow
 * exceptions, returning 0, false or doing nothing. The PC check is computed once and cached in a
 * static field.
 */
package com.my.hustlecastle;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerForActivityOrService;

import java.util.Locale;

public final class Device {
    private Device() {
    }

    private static final String TAG = Device.class.getSimpleName();
    /**
     * Null means the PC check has not run yet; after the first call it holds the cached answer.
     */
    private static Boolean _isAndroidPC = null;

    /**
     * Check is this device is emulator
     *
     * @return Returns true if this is emulator
     */
    @SuppressWarnings("deprecation")
    public static boolean isEmulator() {
        try {
            // Any single match makes the method return true right away.
            boolean emulator = Build.FINGERPRINT.startsWith("generic") ||
                    Build.MODEL.contains("google_sdk") ||
                    Build.MODEL.toLowerCase().contains("droid4x") ||
                    Build.MODEL.contains("Emulator") ||
                    Build.MODEL.contains("Android SDK built for x86") ||
                    Build.MANUFACTURER.contains("Genymotion") ||
                    Build.HARDWARE.equals("goldfish") ||
                    Build.HARDWARE.equals("vbox86") ||
                    Build.PRODUCT.equals("sdk") ||
                    Build.PRODUCT.equals("google_sdk") ||
                    Build.PRODUCT.equals("sdk_x86") ||
                    Build.PRODUCT.equals("vbox86p") ||
                    Build.BOARD.toLowerCase().contains("nox") ||
                    Build.BOOTLOADER.toLowerCase().contains("nox") ||
                    Build.HARDWARE.toLowerCase().contains("nox") ||
                    Build.PRODUCT.toLowerCase().contains("nox") ||
                    Build.SERIAL.toLowerCase().contains("nox");
            if (emulator) {
                return true;
            }
            // At this point emulator is false, so the result equals the brand-and-device test
            // alone.
            emulator = emulator | (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
            if (emulator) {
                return true;
            }
            emulator = emulator | "google_sdk".equals(Build.PRODUCT);
            return emulator;
        }
        catch (Exception e) {
            // If in any case exception is raised, then we
            // know that we are running on emulators.
            return true;
        }
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }


    // Free space at the given path, scaled by 1/(1024*1024); 0 on failure.
    public static double getFreeSpace(String path) {
        double result = 0;
        try {
            // Get statistics about internal storage usage.
            StatFs statFs = new StatFs(path);

            // Example: 262144 available blocks of 4096 bytes give 262144 / 1048576 = 0.25, then
            // 0.25 × 4096 = 1024.0, which is the free bytes expressed in mebibytes.
            result = statFs.getAvailableBlocksLong() / (1024.0 * 1024.0);
            result *= statFs.getBlockSizeLong();

        } catch (Exception ignored) {
        }
        return result;
    }

    public static double getApplicationMemory() {
        double result = 0;

        try {
            ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            int pid = android.os.Process.myPid();
            android.os.Debug.MemoryInfo[] processesMemInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
            if (processesMemInfo.length > 0) {
                // Total PSS is reported in kilobytes, so dividing by 1024 gives megabytes: 204800
                // becomes 200.0. Stays 0 if the lookup fails or returns no entries.
                result = processesMemInfo[0].getTotalPss() / 1024.0;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Passes the three waits on to Unity's pause, surface-detach and destroy synchronization
     * timeouts, in that order.
     */
    public static synchronized void SetUnityTimeout(int pauseWait, int surfaceDestroyWait, int destroyWait) {
        UnityPlayerForActivityOrService.SynchronizationTimeout.Pause.setTimeout(pauseWait);
        UnityPlayerForActivityOrService.SynchronizationTimeout.SurfaceDetach.setTimeout(surfaceDestroyWait);
        UnityPlayerForActivityOrService.SynchronizationTimeout.Destroy.setTimeout(destroyWait);
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean supportsVibro() {
        try {
            Vibrator v = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
            return v.hasVibrator();
        } catch (Exception ignored) {
            return false;
        }
    }

    public static void vibrate(int Type) {
        long[] pattern;

        // Patterns alternate wait and buzz durations in milliseconds, starting with a wait. Type 4
        // waits 0, buzzes 25, pauses 25, then buzzes 50. Any type outside 1 to 6 uses the same
        // pattern as type 2.
        switch (Type) {
            case 1:
                pattern = new long[]{0, 25};
                break;
            case 2:
                pattern = new long[]{0, 50};
                break;
            case 3:
                pattern = new long[]{0, 75};
                break;

            case 4:
                pattern = new long[]{0, 25, 25, 50};
                break;

            case 5:
                pattern = new long[]{0, 50, 25, 25};
                break;

            case 6:
                pattern = new long[]{0, 25, 25, 50, 25, 25, 25, 25};
                break;
            default:
                pattern = new long[]{0, 50};
                break;
        }

        try {
            Vibrator v = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                // A repeat index of -1 plays the pattern once.
                v.vibrate(pattern, -1);
            }
        } catch (Exception ignored) {
        }

    }

    public static void copyToSystemBuffer(final String text) {
        try {
            final Activity activity = UnityPlayer.currentActivity;
            // The clipboard is set on the UI thread. The catch below covers only getting the
            // activity and posting the runnable, not failures inside run.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text_data", text);
                    clipboard.setPrimaryClip(clip);
                }
            });

        } catch (Exception e) {
            Log.d(TAG, "Failed \u0421opy To System Buffer with error: " + (e.getMessage() != null ? e.getMessage() : "no message"));
        }
    }

    /**
     * True if either system feature is present; both values are logged.
     */
    private static final boolean checkIsAndroidPC() {
        boolean hasOrgChromiumArc = UnityPlayer.currentActivity.getPackageManager().hasSystemFeature("org.chromium.arc");
        boolean hasHpeExperience = UnityPlayer.currentActivity.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
        Log.d(TAG, "isAndroidPC: org.chromium.arc is " + hasOrgChromiumArc + ", com.google.android.play.feature.HPE_EXPERIENCE is " + hasHpeExperience);
        return hasOrgChromiumArc || hasHpeExperience;
    }

    /**
     * Only the first call queries the package manager; later calls return the cached value.
     */
    public static boolean isAndroidPC() {
        if (_isAndroidPC == null) {
            _isAndroidPC = checkIsAndroidPC();
        }
        return _isAndroidPC;
    }

}
