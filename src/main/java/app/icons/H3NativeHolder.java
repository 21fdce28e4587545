/*
 * Holds the NativeMethods instance that H3Client calls for every grid operation.
 */
package app.icons;


public final class H3NativeHolder {
    public static final int UNSET = 0;
    public final NativeMethods nativeMethods;

    public H3NativeHolder(NativeMethods nativeMethods) {
        this.nativeMethods = nativeMethods;
    }
}
