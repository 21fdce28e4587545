/*
 * Holds one H3Client, created by H3Client.create() when the holder is constructed.
 */
package app.icons;

public final class SharedStateHolder {
    public final H3Client state = H3Client.create();
}
