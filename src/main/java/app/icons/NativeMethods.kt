/*
 * The H3 grid operations in the form that H3Client calls them (radians, caller-sized buffers),
 * done by the real H3 package, which loads its native library itself.
 */
package app.icons

import com.uber.h3core.H3Core

class NativeMethods {
    private val core: H3Core = H3Core.newInstance()

    /** The number of cells within k rings of a cell. */
    fun maxGridDiskSize(k: Int): Long = 3L * k * (k + 1) + 1

    /** Fills out with the cells within k rings of the cell; unused slots stay 0. */
    fun gridDisk(cell: Long, k: Int, out: LongArray) {
        core.gridDisk(cell, k).forEachIndexed { index, value -> if (index < out.size) out[index] = value }
    }

    fun latLngToCell(latRadians: Double, lngRadians: Double, resolution: Int): Long =
        core.latLngToCell(Math.toDegrees(latRadians), Math.toDegrees(lngRadians), resolution)

    /** Writes the cell's center, latitude then longitude, in radians. */
    fun cellToLatLng(cell: Long, out: DoubleArray) {
        val center = core.cellToLatLng(cell)
        out[0] = Math.toRadians(center.lat)
        out[1] = Math.toRadians(center.lng)
    }
}
