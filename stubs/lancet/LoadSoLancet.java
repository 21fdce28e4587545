/*
 * Stand-in for the native-library load hooks: it logs each load's begin and end with the time it
 * took.
 */
package lancet;

import android.os.SystemClock;
import android.util.Log;

public final class LoadSoLancet {
    private LoadSoLancet() {
    }

    public static void LIZJ(String library) {
        Log.d("LoadSo", "before " + library);
    }

    public static void LJ(long startUptime, String library) {
        Log.d("LoadSo", "loaded " + library + " in " + (SystemClock.uptimeMillis() - startUptime) + "ms");
    }

    public static void LIZLLL(long startUptime, String library) {
        Log.d("LoadSo", "reported " + library);
    }

    public static void LIZIZ(String library) {
        Log.d("LoadSo", "after " + library);
    }
}
