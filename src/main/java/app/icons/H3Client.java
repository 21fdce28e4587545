/*
 * Thin wrapper over the H3 native methods. create runs a fixed sequence of LoadSoLancet and
 * Librarian calls for "h3-java", passing the start uptime to two of them, before it builds
 * NativeMethods. The instance methods convert between the degrees used here and the radians the
 * native calls receive and return.
 */
package app.icons;

import common.PlatformHooks;

import android.os.SystemClock;

import com.bytedance.librarian.Librarian;
import lancet.LoadSoLancet;
import com.uber.h3core.util.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class H3Client {
    public final H3NativeHolder holder;

    public H3Client(H3NativeHolder holder) {
        this.holder = holder;
    }

    public static H3Client create() {
        LoadSoLancet.LIZJ("h3-java");
        long uptimeMillis = SystemClock.uptimeMillis();
        Librarian.LJFF("h3-java");
        LoadSoLancet.LJ(uptimeMillis, "h3-java");
        LoadSoLancet.LIZLLL(uptimeMillis, "h3-java");
        LoadSoLancet.LIZIZ("h3-java");
        return new H3Client(new H3NativeHolder(new NativeMethods()));
    }

    /**
     * Sizes the buffer with maxGridDiskSize for ring count k, fills it natively and keeps only the
     * non-zero slots, so the list can be shorter than the buffer.
     */
    public final List<Long> gridDisk(int k, long cell) {
        long maxGridDiskSize = this.holder.nativeMethods.maxGridDiskSize(k);
        // A size that is negative or above Integer.MAX_VALUE cannot back a Java array, so it is
        // rejected before allocation.
        if (maxGridDiskSize < 0 || maxGridDiskSize > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(PlatformHooks.formatString("size %d is out of range", new Object[]{Long.valueOf(maxGridDiskSize)}));
        }
        long[] cells = new long[(int) maxGridDiskSize];
        this.holder.nativeMethods.gridDisk(cell, k, cells);
        ArrayList ring = new ArrayList();
        // unused slots in the native output are left as 0
        for (long found : cells) {
            if (found != 0) {
                ring.add(Long.valueOf(found));
            }
        }
        return ring;
    }

    public final long latLngToCell(double lat, double lng, int resolution) {
        // Resolution must be 0 to 15 inclusive; for example, 16 throws before the native call.
        if (resolution < 0 || resolution > 15) {
            throw new IllegalArgumentException(PlatformHooks.formatString("resolution %lat is out of range (must be 0 <= res <= 15)", new Object[]{Integer.valueOf(resolution)}));
        }
        return this.holder.nativeMethods.latLngToCell(Math.toRadians(lat), Math.toRadians(lng), resolution);
    }

    public final LatLng toLatLng(long cell) {
        double[] latLng = new double[2];
        // The native call writes latitude, then longitude, in radians into the two-slot array.
        this.holder.nativeMethods.cellToLatLng(cell, latLng);
        return new LatLng(Math.toDegrees(latLng[0]), Math.toDegrees(latLng[1]));
    }
}
